// Stand-in for the rollviewpager carousel library, written for this project.
package com.jude.rollviewpager;

/** Told the real position (0..getRealCount()-1) of a tapped page. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
