/*
 * The constructor routes both values through their public setters, so either one can still be
 * changed after the object is built.
 */
package com.eg.app.domain;

/**
 * Holds a menu id and food title.
 */
public class MenuListView {
    private int menuId;
    private String foodTitle;

    public int getMenuId() {
        return menuId;
    }

    public String getFoodTitle() {
        return foodTitle;
    }

    public MenuListView(int menuId, String foodTitle) {
        this.setMenuId(menuId);
        this.setFoodTitle(foodTitle);
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setFoodTitle(String foodTitle) {
        this.foodTitle = foodTitle;
    }
}
