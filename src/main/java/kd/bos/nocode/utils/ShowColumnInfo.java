/*
 * Bean for one list column: field id, caption, visibility, a type code and its readable caption,
 * plus an open option map. The example prints id, caption, type and typeCaption for each column
 * returned for a form.
 */
package kd.bos.nocode.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表显示列信息。
 */
public class ShowColumnInfo implements Serializable {

    private String id;
    private String caption;
    /**
     * A column is visible unless a constructor or setter says otherwise.
     */
    private boolean visible = true;
    private String type;
    private String typeCaption;
    /**
     * Created with the object and has no setter, so options are added through getOption().
     */
    private Map<String, Object> option = new HashMap<>();

    public ShowColumnInfo() {
    }

    public ShowColumnInfo(String id, String caption, boolean visible, String type, String typeCaption) {
        this.id = id;
        this.caption = caption;
        this.visible = visible;
        this.type = type;
        this.typeCaption = typeCaption;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeCaption() {
        return typeCaption;
    }

    public void setTypeCaption(String typeCaption) {
        this.typeCaption = typeCaption;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
