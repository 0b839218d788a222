/*
 * Stand-in for LitePal's LitePalSupport (LitePal was never on Maven Central): a model saved to or
 * deleted from its own SQLite table by its "id" field.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /**
     * Inserts the model, or updates its row once it has an id; the new id is written back.
     */
    public boolean save() {
        return LitePal.save(this);
    }

    public int delete() {
        return LitePal.delete(getClass(), LitePal.idOf(this));
    }
}
