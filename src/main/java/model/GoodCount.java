/*
 * Holds an item quantity as an int whole part plus a float remainder, both starting at 0. Nothing
 * here links the two values.
 */
package model;

/**
 * 封装商品列表中的商品数量
 */
public class GoodCount {
    private int count = 0;                          //整数的商品数量
    private float countSingle = 0;                  //剩余的商品数量

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getCountSingle() {
        return countSingle;
    }

    public void setCountSingle(float countSingle) {
        this.countSingle = countSingle;
    }
}
