/*
 * Data for one row: public text, shown by DanmuAdapter as HTML, and content, passed to it as an
 * image source.
 */
package com.app.quba.danmu;

import com.orzangleli.xdanmuku.Model;

public class DanmuItem extends Model {
    public String text;
    private String content;

    public DanmuItem(){
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setText(String text){
        this.text = text;
    }

}
