// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodle): the doodle board as items and callbacks see it.
package cn.hzw.doodle.core;

public interface IDoodle {

    /** Redraws the board. */
    void refresh();
}
