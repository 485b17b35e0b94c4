/*
 * Mutable event that carries an int signal and an Article. Both fields stay at their defaults, 0
 * and null, until their setters are called. Nothing here restricts which signal values are
 * allowed.
 */
package com.torterio.android.treeknow.ui.forum.event;

import com.torterio.android.treeknow.ui.forum.model.Article;

/**
 * 文章修改信息
 */

public class ArticleUpdateEvent {

    private int singal ;        // 信号
    private Article article ;

    public void setSingal(int singal) {
        this.singal = singal ;
    }

    public int getSingal() {
        return this.singal ;
    }

    public Article getArticle() {
        return article ;
    }
    public void setArticle( Article article) {
        this.article = article ;
    }
}
