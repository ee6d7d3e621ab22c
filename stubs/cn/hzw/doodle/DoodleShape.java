// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleShape): HAND_WRITE, a free-hand stroke.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodleShape;

public enum DoodleShape implements IDoodleShape {
    HAND_WRITE
}
