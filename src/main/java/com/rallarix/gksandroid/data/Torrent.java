package com.rallarix.gksandroid.data;

/**
 * Un torrent du site : son titre, son lien et sa description (HTML)
 */
public class Torrent {

    private String title;
    private String link;
    private String description;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
