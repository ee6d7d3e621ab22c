// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodlePen): BRUSH draws strokes by touch; TEXT and BITMAP select or place items.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH, TEXT, BITMAP
}
