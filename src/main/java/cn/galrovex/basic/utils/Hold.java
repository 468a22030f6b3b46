/*
 * A mutable pair whose sides can be replaced at any time; GalroVexDao.queryUser returns a status
 * number on the left and a User on the right.
 */
package cn.galrovex.basic.utils;

/**
 * A pair of values.
 */
public class Hold<L, R> {

    private L left;
    private R right;

    public Hold(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public void setLeft(L left) {
        this.left = left;
    }

    public R getRight() {
        return right;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
