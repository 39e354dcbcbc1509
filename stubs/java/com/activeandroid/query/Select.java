/* Replacement for ActiveAndroid's Select (not served by any registry here): new Select().from(C). */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
