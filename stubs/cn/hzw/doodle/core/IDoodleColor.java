// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodleColor): the colour items are drawn in.
package cn.hzw.doodle.core;

public interface IDoodleColor {

    int getColor();
}
