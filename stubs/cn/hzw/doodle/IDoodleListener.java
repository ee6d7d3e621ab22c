// Stand-in for the unserved Doodle library (cn.hzw.doodle.IDoodleListener): told when the board is ready and when save() has rendered the result.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {

    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    void onReady(IDoodle doodle);
}
