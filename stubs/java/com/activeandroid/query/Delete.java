/* Replacement for ActiveAndroid's Delete (not served by any registry here): new Delete().from(C). */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
