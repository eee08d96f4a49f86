package kr.co.telvovo.viewcar.vmodel;

/**
 * A push message from the server. cmd is "msg" (a plain notification), "url" (a notification that
 * opens url) or "menu" (a notification that opens the screen menuId). img is the hex text of an
 * image, or empty. itemMax, itemNm and itemIdx name a consumable item for its detail screen;
 * itemMax may be the text "null".
 */
public class PushVO {
    private String cmd;
    private String msg;
    private String img;
    private String url;
    private int menuId;
    private String itemMax;
    private String itemNm;
    private String itemIdx;

    public boolean hasImg() {
        return img != null && img.length() > 0;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getItemMax() {
        return itemMax;
    }

    public void setItemMax(String itemMax) {
        this.itemMax = itemMax;
    }

    public String getItemNm() {
        return itemNm;
    }

    public void setItemNm(String itemNm) {
        this.itemNm = itemNm;
    }

    public String getItemIdx() {
        return itemIdx;
    }

    public void setItemIdx(String itemIdx) {
        this.itemIdx = itemIdx;
    }
}
