// Stand-in for the Easemob IM SDK (in-process, in memory): one page of a paged result.
package com.easemob.chat;

import java.util.List;

public class EMCursorResult<T> {
    private final List<T> data;
    private final String cursor;

    EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() {
        return data;
    }

    /** The cursor to pass for the next page. */
    public String getCursor() {
        return cursor;
    }
}
