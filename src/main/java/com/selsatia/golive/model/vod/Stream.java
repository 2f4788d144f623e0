package com.selsatia.golive.model.vod;

import java.io.Serializable;

/**
 * One output of a video: its id, streaming type (see {@link StreamType}) and url.
 */
public class Stream implements Serializable {

    private String id;
    private String type;
    private String url;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
