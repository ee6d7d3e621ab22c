// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodlePen): what a touch on the board does.
package cn.hzw.doodle.core;

public interface IDoodlePen {
}
