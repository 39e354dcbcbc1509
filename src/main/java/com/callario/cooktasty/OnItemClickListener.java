/*
 * Callback that receives a clicked view together with its integer position.
 */
package com.callario.cooktasty;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View v, int position);
}
