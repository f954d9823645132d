/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SaveShopLikedUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SaveShopLikedUrl: a multipart POST of ShopID and devId that toggles this device's like of the
 * shop (like and unlike send the same request). The devices that like a shop are kept in its
 * Shops row under LikedBy, and its Likes count follows. Answers "1" when it toggled, "0" for an
 * unknown shop or no devId.
 */
public final class ShopLike implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        if (!request.method.equals("POST")) return Answer.status(405, "POST only");
        JSONObject shop = ShopDetail.byId(request.param("ShopID", ""));
        String devId = request.param("devId", "");
        if (shop == null || devId.isEmpty()) return Answer.text("0");
        synchronized (Data.root()) {
            JSONArray by = shop.optJSONArray("LikedBy");
            if (by == null) shop.put("LikedBy", by = new JSONArray());
            int at = -1;
            for (int i = 0; i < by.length(); i++) if (devId.equals(by.optString(i))) at = i;
            if (at >= 0) by.remove(at);
            else by.put(devId);
            shop.put("Likes", Math.max(0, shop.optInt("Likes") + (at >= 0 ? -1 : 1)));
        }
        return Answer.text("1");
    }

    /** True when devId is among the shop's LikedBy. */
    static boolean likedBy(JSONObject shop, String devId) {
        JSONArray by = shop.optJSONArray("LikedBy");
        for (int i = 0; by != null && i < by.length(); i++) if (devId.equals(by.optString(i))) return true;
        return false;
    }
}
