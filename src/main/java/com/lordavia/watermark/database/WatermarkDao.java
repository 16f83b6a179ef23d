/*
 * Stores text watermarks, records of recently used marks, and user-added fonts through the given
 * SQLiteOpenHelper, whose tables are created by WatermarkDbHelper. Rows are matched by _code,
 * which holds a mark's hash id. saveTextMark and recordRecent first count rows with that code and
 * then either update or insert. getTextMarks turns visible rows back into TextMark objects and
 * falls back to defaults for columns the cursor does not have. The readers of marks, recent texts
 * and stickers catch SQLException, and saveTextMark and insertTextMarks catch and log any
 * Exception. deleteMark, insertTextMark, recordRecent, addFont and getFonts let errors propagate.
 */
package com.lordavia.watermark.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.lordavia.watermark.cache.FontItem;
import com.lordavia.watermark.util.AppLogger;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印相关操作
 */
public class WatermarkDao {

    /**
     * Each operation asks this helper for a database. SQLiteOpenHelper keeps the opened database
     * and returns it on later calls.
     */
    private SQLiteOpenHelper dbHelper;

    public WatermarkDao(SQLiteOpenHelper sqLiteOpenHelper) {
        dbHelper = sqLiteOpenHelper;
    }

    private void markRecentUsed(long useAt, int type){
    }
    /**
     * 判断最近使用的历史记录中是否存在
     * @param code json hashId
     */
    private boolean existsRecent(String code) {
        Cursor cursor = null;
        boolean rs = false;
        try{
            // count(1) always yields exactly one row, so rs is true when at least one row matches.
            // The finally block closes the cursor even when the query throws.
            String sql = "select count(1) from t_recent where _code=?";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{code});
            if (cursor.moveToNext()) {
                rs = cursor.getInt(0) > 0;
            }
            return rs;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 判断具体水印表中是否存在
     * @param code hashId
     * @param type 水印类型
     */
    private boolean existsMark(String code, int type){
        boolean rs = false;
        Cursor cursor = null;
        try {
            // Type 0 selects t_text_mark and any other value selects t_uri_mark. Only the table
            // name is concatenated into the SQL; the code is bound as a parameter.
            String sql = "select count(1) from " + (type == 0 ? "t_text_mark" : "t_uri_mark") + " where " + "_code" + "=?";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{code});
            if (cursor.moveToNext()) {
                rs = cursor.getInt(0) > 0;
            }
            return rs;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }




    /**
     * 数据转换
     * @param textMark 文字水印
     */
    private ContentValues toValues(TextMark textMark) {
        // The keys must match the column names in WatermarkDbHelper. Boolean values are bound as 1
        // or 0, which is why the readers test getInt != 0 and the query filters on visible = 1.
        ContentValues values = new ContentValues();
        values.put("_code", textMark.getHashId());
        values.put("_text", textMark.getText());
        values.put("alignment", textMark.getAlignment());
        values.put("text_color", textMark.getTextColor());
        values.put("text_size", textMark.getTextSize());
        values.put("text_style", textMark.getTextStyle());
        values.put("text_face_path", textMark.getTextFacePath());
        values.put("deletable", textMark.isDeletable());
        values.put("visible", textMark.isVisible());
        values.put("use_background", textMark.isUseBackground());
        values.put("width_style", textMark.getWidthStyle());
        values.put("text_background_color", textMark.getTextBackgroundColor());
        values.put("use_shadow", textMark.isUseShadow());
        values.put("shadow_color", textMark.getShadowColor());
        values.put("shadow_blur", textMark.getShadowBlur());
        values.put("padding", textMark.getPadding());
        return values;
    }

    private SQLiteOpenHelper getHelper(){
        return dbHelper;
    }

    /**
     * 获取所有可用的水印
     */
    public List<TextMark> getTextMarks() {
        List<TextMark> rs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // _id desc puts the most recently inserted row first. An update keeps the row's _id,
            // so an updated mark keeps its place in this order.
            cursor = getHelper().getReadableDatabase().rawQuery("select * from t_text_mark where visible =1  order by _id desc", null);
            while (cursor!=null && cursor.moveToNext()) {
                String code = cursor.getString(cursor.getColumnIndex("_code"));
                String text = cursor.getString(cursor.getColumnIndex("_text"));
                int alignment = cursor.getInt(cursor.getColumnIndex("alignment"));
                int textColor = cursor.getInt(cursor.getColumnIndex("text_color"));
                // text_size is declared as number, so a stored 18.7 is read as a float and
                // truncated to 18.
                int textSize = (int) cursor.getFloat(cursor.getColumnIndex("text_size"));
                int textStyle = cursor.getInt(cursor.getColumnIndex("text_style"));
                String textFacePath = cursor.getString(cursor.getColumnIndex("text_face_path"));
                boolean deletable= cursor.getInt(cursor.getColumnIndex("deletable"))!=0;


                // getColumnIndex returns -1 for a column the cursor lacks. In that case the
                // defaults apply: no background, a white background colour, width style 0, no
                // shadow, shadow colour and blur 0, and padding 0.
                boolean hasTextBackground = false;
                int columnIndex = cursor.getColumnIndex("use_background");
                if (columnIndex >= 0) {
                    hasTextBackground = cursor.getInt(columnIndex) != 0;
                }

                int padding = 0;
                if (cursor.getColumnIndex("padding") >= 0)
                    padding = cursor.getInt(cursor.getColumnIndex("padding"));

                int textBackgroundColor = Color.WHITE;
                columnIndex = cursor.getColumnIndex("text_background_color");
                if (columnIndex >= 0) {
                    textBackgroundColor = cursor.getInt(columnIndex);
                }

                int widthStyle = 0;
                columnIndex = cursor.getColumnIndex("width_style");
                if (columnIndex >= 0) {
                    widthStyle = cursor.getInt(columnIndex);
                }

                boolean hasShadow = false;
                columnIndex = cursor.getColumnIndex("use_shadow");
                if (columnIndex >= 0) {
                    hasShadow = cursor.getInt(columnIndex) != 0;
                }

                int shadowColor = 0;
                columnIndex = cursor.getColumnIndex("shadow_color");
                if (columnIndex >= 0) {
                    shadowColor = cursor.getInt(columnIndex);
                }

                int shadowBlur = 0;
                columnIndex = cursor.getColumnIndex("shadow_blur");
                if (columnIndex >= 0) {
                    shadowBlur = cursor.getInt(columnIndex);
                }


                TextMark textMark = new TextMark();
                textMark.setHashId(code);
                textMark.setText(text);
                textMark.setAlignment(alignment);
                textMark.setTextColor(textColor);
                textMark.setTextSize(textSize);
                textMark.setTextStyle(textStyle);
                textMark.setTextFacePath(textFacePath);
                textMark.setDeletable(deletable);
                // The query returns only rows with visible = 1, so true is set directly instead of
                // being read.
                textMark.setVisible(true);
                textMark.setTextBackgroundColor(textBackgroundColor);
                textMark.setPadding(padding);
                textMark.setUseBackground(hasTextBackground);
                textMark.setWidthStyle(widthStyle);
                textMark.setUseShadow(hasShadow);
                textMark.setShadowColor(shadowColor);
                textMark.setShadowBlur(shadowBlur);

                rs.add(textMark);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return rs;
    }


    /**
     * 保存文字水印到数据库
     */
    public void saveTextMark(TextMark textMark) {
        // The result decides between update and insert. An existing code keeps its row and its
        // _id; a new code gets a new row at the top of the getTextMarks order.
        boolean exists = existsMark(textMark.getHashId(), textMark.getType());
        ContentValues values = toValues(textMark);
        try {
            if (exists) {
                getHelper().getWritableDatabase().update("t_text_mark", values, "_code=?", new String[]{textMark.getHashId()});
            } else {
                getHelper().getWritableDatabase().insert("t_text_mark", null, values);
            }
        }catch (Exception e){
            // Only the message is logged. The caller gets no sign that the save failed.
            AppLogger.error("WaterMarkDao",e.getMessage());
        }
    }

    /**
     * 从数据库删除指定的水印
     * @param watermark 水印
     */
    public void deleteMark(Watermark watermark) {
        // Runs as two separate deletes: the mark's row, then any recent-use rows with the same
        // code.
        getHelper().getWritableDatabase().delete("t_text_mark", "_code=?", new String[]{watermark.getHashId()});
        getHelper().getWritableDatabase().delete("t_recent", "_code=?", new String[]{watermark.getHashId()});
    }

    /**
     * 批量插入文字水印到数据库
     */
    public void insertTextMarks(List<TextMark> textMarks) {
        try {
            // Each mark is inserted without an existence check, so a code that is already stored
            // gets a second row. An exception ends the loop, and the marks inserted before it stay
            // in the table.
            for (TextMark textMark : textMarks) {
                ContentValues values = toValues(textMark);
                getHelper().getWritableDatabase().insert("t_text_mark", null, values);
                textMark.setHashId(values.getAsString("_code"));
            }
        }catch (Exception e){
            AppLogger.error("WaterMarkDao",e.getMessage());
        }
    }

    public boolean containsTextMark(TextMark textMark) {
        return existsMark(textMark.getHashId(), textMark.getType());
    }

    public void insertTextMark(TextMark textMark) {
        getHelper().getWritableDatabase().insert("t_text_mark", null, toValues(textMark));
    }

    /**
     * 添加字体记录
     * @param name 字体名称
     * @param data 数据路径
     * @return 是否添加成功
     */
    public boolean addFont(String name, String data){
        int count = 0;
        Cursor cursor = null;
        try {
            // The check is by _data path only. Adding an existing path under another name returns
            // false and writes nothing.
            cursor = getHelper().getReadableDatabase().rawQuery("select count(1) from t_fonts where _data=?", new String[]{data});
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        if (count <= 0) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("_data", data);
            long rs = getHelper().getWritableDatabase().insert("t_fonts", null, values);
            // insert returns the new row id, or -1 on failure, so a positive id means a row was
            // written.
            return rs > 0;
        }

        return false;
    }

    /**
     * 获取最近使用过的文字内容
     */
    public List<String> getRecentTexts(){
        Cursor cursor = null;
        List<String> rs = new ArrayList<>();
        try{
            // Collects the texts of mark_type 0 records in t_recent that join a t_text_mark row
            // whose visible value is not 1. The newest use comes first, and at most 50 are
            // returned.
            String sql = "select a._text,b.use_at from t_text_mark a inner join t_recent b on a._code= b._code " +
                    "where mark_type=0 and visible<> 1 order by b.use_at desc limit 50 offset 0 ";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, null);
            while(cursor.moveToNext()){
                rs.add(cursor.getString(cursor.getColumnIndex("_text")));
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return rs;
    }

    /**
     * 保存最近使用的水印
     * @param watermark 标记
     * @return 是否已经存在，存在则更新
     */
    public boolean recordRecent(Watermark watermark) {
        // The return value tells whether a row already existed. use_at is reset to the current
        // time in milliseconds on every call, which moves the mark to the front of the use_at desc
        // orderings.
        boolean exists = existsRecent(watermark.getHashId());
        ContentValues values = new ContentValues();
        values.put("_code", watermark.getHashId());
        values.put("mark_type", watermark.getType());
        // _data is filled only for a UriMark; every other type stores null.
        values.put("_data", watermark instanceof UriMark ? ((UriMark) watermark).getData() : null);
        values.put("use_at", System.currentTimeMillis());
        if (exists) {
            getHelper().getWritableDatabase().update("t_recent", values, "_code=?", new String[]{watermark.getHashId()});
        } else {
            getHelper().getWritableDatabase().insert("t_recent", null, values);
        }

        return exists;
    }

    /**
     * 获取最近使用的贴纸
     */
    public List<StickerResource> getRecentStickers(){
        List<StickerResource> rs = new ArrayList<>();
        long lastUseAt = 0;
        Cursor cursor = null;
        try{
            // Takes the 30 newest mark_type 1 records. Each _data path becomes a StickerResource,
            // and lastUseAt ends as the use_at of the last row read, which is the oldest one
            // returned.
            String sql="select * from t_recent where mark_type=1 order by use_at desc limit 30 offset 0 ";
            cursor = getHelper().getReadableDatabase().rawQuery(sql,null);
            while(cursor.moveToNext()){
                lastUseAt = cursor.getLong(cursor.getColumnIndex("use_at"));
                String data = cursor.getString(cursor.getColumnIndex("_data"));
                rs.add(new StickerResource(data,false));
            }
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // lastUseAt stays 0 when no row was read, so the call happens only after at least one
        // sticker was found.
        if(lastUseAt > 0)
            markRecentUsed(lastUseAt,1);

        return rs;
    }

    /**
     * 获取已添加的字体
     */
    public List<FontItem.FontEntry> getFonts() {
        List<FontItem.FontEntry> rs = new ArrayList<>();
        Cursor cursor = null;
        try{
            String sql ="select * from t_fonts";
            cursor = getHelper().getReadableDatabase().rawQuery(sql,null);
            // Every t_fonts row is flagged custom. No exception is caught here, but the finally
            // block still closes the cursor.
            if(cursor != null){
                while(cursor.moveToNext()){
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    FontItem.FontEntry entry = new FontItem.FontEntry(name,data);
                    entry.custom = true;
                    rs.add(entry);
                }
            }
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return rs;
    }
}
