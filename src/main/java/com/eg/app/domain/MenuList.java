/*
 * One row of the menu list, either a section header or a food item, told apart by isSection.
 * Headers carry a title and a null image. Items carry a name and an image path relative to the
 * server root. Name and section are fixed at construction, while the image can still be changed.
 */
package com.eg.app.domain;

public class MenuList {
    private String menuName;
    private boolean isSection;
    private String menuNameImage;

    public boolean isSection() {
        return isSection;
    }

    private void setSection(boolean isSection) {
        this.isSection = isSection;
    }

    public MenuList(String menuName, boolean isSection, String menuNameImage) {
        this.setMenuName(menuName);
        this.setSection(isSection);
        this.setMenuNameImage(menuNameImage);
    }

    public void setMenuNameImage(String menuNameImage) {
        this.menuNameImage = menuNameImage;
    }

    public String getMenuNameImage() {
        return menuNameImage;
    }

    public String getMenuName() {
        return menuName;
    }

    private void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
