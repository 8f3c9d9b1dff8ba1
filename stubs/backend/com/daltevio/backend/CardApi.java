/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * the coach's micro card (info, avatar, certificate pictures, service tags, grounds, car types),
 * the service features page and "my card", kept in memory per coach uid.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CardApi {

    /** One coach's card. */
    private static final class Card {
        String realName;
        String phone;
        String signature;
        int driverTime;
        String driverType = "C1";
        String school = "";
        int certified;
        final Set<Integer> carIds = new LinkedHashSet<Integer>();
        final Set<Integer> tagIds = new LinkedHashSet<Integer>();
        final Set<Integer> groundIds = new LinkedHashSet<Integer>();
        /** Certificate pictures: id → URL. */
        final Map<Integer, String> pics = new LinkedHashMap<Integer, String>();
    }

    private final BackendServer server;
    private final AccountApi accounts;
    private final Map<Integer, Card> cards = new HashMap<Integer, Card>();
    private int nextPicId = 1;
    /** Catalogues: id → name; tags also have an icon style (id → style). */
    private final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Integer> tagStyles = new HashMap<Integer, Integer>();
    private final Map<Integer, String> grounds = new LinkedHashMap<Integer, String>();
    private final Map<Integer, String> cars = new LinkedHashMap<Integer, String>();

    public CardApi(BackendServer server) {
        this.server = server;
        accounts = server.getArea(AccountApi.class);
        String[] tagNames = {"耐心细致", "准时守信", "不吸烟", "免费接送",
                "通过率高", "周末可约", "教学严谨", "幽默风趣"};
        for (int i = 0; i < tagNames.length; i++) {
            tags.put(i + 1, tagNames[i]);
            tagStyles.put(i + 1, i * 2 + 1); // picks the drawable_tag_<n> icon and colour
        }
        String[] groundNames = {"东城训练场", "西郊考场", "南湖场地", "北站练车场", "高新区场地"};
        for (int i = 0; i < groundNames.length; i++) {
            grounds.put(i + 1, groundNames[i]);
        }
        String[] carNames = {"桑塔纳", "捷达", "爱丽舍", "朗逸", "自动挡轿车"};
        for (int i = 0; i < carNames.length; i++) {
            cars.put(i + 1, carNames[i]);
        }
        server.signedRoute("user/GetMyCard", request -> Reply.ok(myCard(request.getAccount())));
        server.route("User/ChangePortrait", this::changePortrait);
        server.route("User/AddCredential", this::addCredential);
        server.route("User/DelCredential", this::delCredential);
        server.route("User/ChangeCoachInfo", this::changeCoachInfo);
        server.signedRoute("Service/ChangeTag", request -> changeIds(request, tags, true));
        server.signedRoute("Service/GetCoach", request -> Reply.ok(coach(request.getAccount())));
        server.signedRoute("User/GetAllGround", request -> Reply.ok(list(grounds)));
        server.signedRoute("User/ChangeGround", request -> changeIds(request, grounds, false));
        server.signedRoute("User/GetAllCar", request -> Reply.ok(list(cars)));
        server.signedRoute("Student/MyCard", request -> Reply.ok(studentCard(request.getAccount())));
    }

    /** Marks the coach's card certified (1) or editable (0), as the platform's review would. */
    public synchronized void setCertified(int uid, int certified) {
        card(accounts.byUid(uid)).certified = certified;
    }

    private Card card(Account account) {
        Card card = cards.get(account.uid);
        if (card == null) {
            card = new Card();
            card.realName = account.realName;
            card.phone = account.phone;
            card.signature = account.signature;
            cards.put(account.uid, card);
        }
        return card;
    }

    /** The account of an unsigned call's uid param, or null. */
    private Account byUidParam(Request request) {
        return accounts.byUid(request.intParam("uid", -1));
    }

    private synchronized JSONObject myCard(Account account) {
        Card card = card(account);
        JSONObject coach = Reply.of("driver_time", String.valueOf(card.driverTime),
                "car_type_id", join(card.carIds), "car_type_name", names(card.carIds, cars),
                "signature", card.signature, "real_name", card.realName, "phone", card.phone,
                "portrait", account.portrait, "certified", card.certified, "driver_type", card.driverType);
        JSONArray pics = new JSONArray();
        for (Map.Entry<Integer, String> pic : card.pics.entrySet()) {
            pics.put(Reply.of("pic", pic.getValue(), "id", pic.getKey()));
        }
        JSONArray chosenGrounds = new JSONArray();
        for (int id : card.groundIds) {
            chosenGrounds.put(Reply.of("id", id, "name", grounds.get(id)));
        }
        return Reply.of("Coach", coach, "AllTag", allTags(card), "Pic", pics, "Ground", chosenGrounds);
    }

    private JSONArray allTags(Card card) {
        JSONArray all = new JSONArray();
        for (Map.Entry<Integer, String> tag : tags.entrySet()) {
            all.put(Reply.of("id", tag.getKey(), "tag_name", tag.getValue(),
                    "icon_style", String.valueOf(tagStyles.get(tag.getKey())),
                    "choose", card.tagIds.contains(tag.getKey()) ? 1 : 0));
        }
        return all;
    }

    private static JSONArray list(Map<Integer, String> catalogue) {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String> item : catalogue.entrySet()) {
            array.put(Reply.of("id", item.getKey(), "name", item.getValue()));
        }
        return array;
    }

    private static String join(Iterable<?> items) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            text.append(text.length() > 0 ? "," : "").append(item);
        }
        return text.toString();
    }

    /** The ids of a comma list such as "3,7," (empty parts skipped), or null if one is not in the catalogue. */
    private static Set<Integer> ids(String text, Map<Integer, String> catalogue) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String part : (text == null ? "" : text).split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            try {
                int id = Integer.parseInt(part.trim());
                if (!catalogue.containsKey(id)) {
                    return null;
                }
                ids.add(id);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return ids;
    }

    /** Service/ChangeTag and User/ChangeGround: ids "1,2," replace the chosen tags or grounds. */
    private synchronized JSONObject changeIds(Request request, Map<Integer, String> catalogue, boolean isTags) {
        Card card = card(request.getAccount());
        Set<Integer> ids = ids(request.param("ids"), catalogue);
        if (ids == null || ids.isEmpty()) {
            return Reply.fail(0, isTags ? "标签不存在" : "场地不存在");
        }
        Set<Integer> chosen = isTags ? card.tagIds : card.groundIds;
        chosen.clear();
        chosen.addAll(ids);
        return Reply.ok("修改成功", null);
    }

    /** User/ChangePortrait, multipart uid, time, img: the picture becomes the coach's avatar. */
    private synchronized JSONObject changePortrait(Request request) {
        Account account = byUidParam(request);
        Request.Upload img = request.file("img");
        if (account == null) {
            return Reply.fail(0, "用户不存在");
        }
        if (img == null) {
            return Reply.fail(0, "请选择图片");
        }
        account.portrait = img.url;
        return Reply.ok("头像修改成功", Reply.of("url", img.url));
    }

    /** User/AddCredential, multipart uid, time, img: one more certificate picture. */
    private synchronized JSONObject addCredential(Request request) {
        Account account = byUidParam(request);
        Request.Upload img = request.file("img");
        if (account == null) {
            return Reply.fail(0, "用户不存在");
        }
        if (img == null) {
            return Reply.fail(0, "请选择图片");
        }
        int id = nextPicId++;
        card(account).pics.put(id, img.url);
        return Reply.ok("上传成功", Reply.of("url", img.url, "id", id));
    }

    /** User/DelCredential, body uid, pic_id. */
    private synchronized JSONObject delCredential(Request request) {
        Account account = byUidParam(request);
        if (account == null) {
            return Reply.fail(0, "用户不存在");
        }
        if (card(account).pics.remove(request.intParam("pic_id", -1)) == null) {
            return Reply.fail(0, "证书不存在");
        }
        return Reply.ok("删除成功", null);
    }

    /** User/ChangeCoachInfo, body uid, name, phone, desc, driver_time, driver_type, car_type ("1,3"). */
    private synchronized JSONObject changeCoachInfo(Request request) {
        Account account = byUidParam(request);
        if (account == null) {
            return Reply.fail(0, "用户不存在");
        }
        Card card = card(account);
        if (card.certified != 0) {
            return Reply.fail(0, "已认证，信息不能修改");
        }
        int driverTime = request.intParam("driver_time", -1);
        Set<Integer> carIds = ids(request.param("car_type"), cars);
        if (driverTime < 0) {
            return Reply.fail(0, "教龄格式不正确");
        }
        if (carIds == null) {
            return Reply.fail(0, "车型不存在");
        }
        card.realName = request.param("name");
        card.phone = request.param("phone");
        card.signature = request.param("desc");
        card.driverTime = driverTime;
        card.driverType = request.param("driver_type");
        card.carIds.clear();
        card.carIds.addAll(carIds);
        return Reply.ok("修改成功", null);
    }

    /**
     * Service/GetCoach: the coach (the student count from StudentApi; comments are kept by no area
     * here, so 0) and every tag with its choose flag.
     */
    private synchronized JSONObject coach(Account account) {
        Card card = card(account);
        JSONObject coach = Reply.of("uid", account.uid, "real_name", card.realName, "portrait", account.portrait,
                "gender", account.gender, "link", account.link, "coach_school", card.school,
                "driver_time", String.valueOf(card.driverTime), "driver_type", card.driverType,
                "drive_address", names(card.groundIds, grounds), "car_type_name", names(card.carIds, cars),
                "students", server.getArea(StudentApi.class).students(account.uid).size(),
                "commented", 0, "compresum", 0.0);
        return Reply.of("coach", coach, "alltag", allTags(card));
    }

    /** The catalogue names of the ids, comma-joined. */
    private static String names(Set<Integer> ids, Map<Integer, String> catalogue) {
        List<String> names = new ArrayList<String>();
        for (int id : ids) {
            names.add(catalogue.get(id));
        }
        return join(names);
    }

    /** Student/MyCard: the card as students see it, with the certificate pictures. */
    private synchronized JSONObject studentCard(Account account) {
        Card card = card(account);
        JSONArray pics = new JSONArray();
        for (String url : card.pics.values()) {
            pics.put(Reply.of("pic", url));
        }
        JSONObject coach = Reply.of("real_name", card.realName, "drive_address", names(card.groundIds, grounds),
                "car_type_name", names(card.carIds, cars), "coach_school", card.school, "driver_time", card.driverTime);
        return Reply.of("coach", coach, "pics", pics);
    }
}
