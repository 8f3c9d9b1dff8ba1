/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * study packages. The catalogue of package types (price range, the platform's percent, agreement,
 * description, icon) held as data, and each coach's packages: one per type, at a price inside
 * the type's range, added, repriced and deleted.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class PackageApi {

    /** A type of the catalogue. */
    private static final class Type {
        int id;
        String name;
        String info;
        int min;
        int max;
        int percent;
        String agreement;
        String description;
        String icon;
    }

    /** One of a coach's packages. */
    private static final class Package {
        int id;
        Type type;
        int price;
    }

    private final Map<Integer, Type> catalogue = new LinkedHashMap<Integer, Type>();
    private final Map<Integer, List<Package>> packages = new HashMap<Integer, List<Package>>();
    private int nextId = 1;

    public PackageApi(BackendServer server) throws IOException {
        type(server, 1, "普通班", "工作日练车，四人一车", 3000, 4000, 20, 0x3C8CDC);
        type(server, 2, "周末班", "周六周日练车，三人一车", 3500, 4800, 15, 0x3CB46E);
        type(server, 3, "VIP班", "随到随学，一人一车，专车接送", 5000, 8000, 10, 0xDC8C28);
        server.signedRoute("Package/GetPackageList", this::list);
        server.signedRoute("Package/AddType", this::addType);
        server.route("Package/GetPackageInfo", this::info);
        server.route("Package/EditPackage", this::edit);
        server.signedRoute("Package/AddPackage", this::add);
        server.signedRoute("Package/ChangePackage", this::change);
        server.signedRoute("Package/DeletePackage", this::delete);
    }

    private void type(BackendServer server, int id, String name, String info, int min, int max, int percent,
            int rgb) throws IOException {
        Type t = new Type();
        t.id = id;
        t.name = name;
        t.info = info;
        t.min = min;
        t.max = max;
        t.percent = percent;
        t.agreement = "一、教练按" + name + "的内容教学。\n二、平台收取套餐价格的" + percent + "%。";
        t.description = "<h3>" + name + "</h3><p>" + info + "</p><p>价格" + min + "~" + max + "元</p>";
        t.icon = "package_" + id + ".png";
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ImageIO.write(image, "png", new File(server.getFilesDir(), t.icon));
        catalogue.put(id, t);
    }

    private List<Package> of(int uid) {
        return packages.computeIfAbsent(uid, k -> new ArrayList<Package>());
    }

    private Package find(List<Package> list, int puId) {
        for (Package p : list) {
            if (p.id == puId) {
                return p;
            }
        }
        return null;
    }

    /** The catalogue types the coach has no package of yet. */
    private List<Type> addable(int uid) {
        List<Type> types = new ArrayList<Type>(catalogue.values());
        for (Package p : of(uid)) {
            types.remove(p.type);
        }
        return types;
    }

    /** Adds a package of the type for the coach (as AddPackage does); returns its pu_id. */
    public synchronized int addPackage(int uid, int pmId, int price) {
        Package p = new Package();
        p.id = nextId++;
        p.type = catalogue.get(pmId);
        p.price = price;
        of(uid).add(p);
        return p.id;
    }

    /** The price of the coach's package, or -1 once it is gone. */
    public synchronized int priceOf(int uid, int puId) {
        Package p = find(of(uid), puId);
        return p == null ? -1 : p.price;
    }

    private static String iconUrl(Request request, Type t) {
        return "http://" + request.getHost() + "/files/" + t.icon;
    }

    /** The keys the app's catalogue parser reads. */
    private static JSONObject typeJson(Request request, Type t) {
        return Reply.of("pm_plan_name", t.name, "pm_info", t.info, "pm_min_costs", t.min,
                "pm_max_costs", t.max, "pm_id", t.id, "pm_icon", iconUrl(request, t),
                "pm_royalty_percent", t.percent, "pm_agreement", t.agreement);
    }

    /** GET Package/GetPackageList: [] while none; else {sign: 1 once every type is taken, resultData}. */
    private synchronized JSONObject list(Request request) {
        int uid = request.getAccount().uid;
        JSONArray rows = new JSONArray();
        for (Package p : of(uid)) {
            rows.put(Reply.of("pm_plan_name", p.type.name, "pm_info", p.type.info, "pu_market_price", p.price,
                    "pu_id", p.id, "pm_icon", iconUrl(request, p.type)));
        }
        if (rows.length() == 0) {
            return Reply.ok(rows);
        }
        return Reply.ok(Reply.of("sign", addable(uid).isEmpty() ? 1 : 0, "resultData", rows));
    }

    /** GET Package/AddType: the types the coach may still add. */
    private synchronized JSONObject addType(Request request) {
        JSONArray rows = new JSONArray();
        for (Type t : addable(request.getAccount().uid)) {
            rows.put(typeJson(request, t));
        }
        return Reply.ok(rows);
    }

    /** The coach's package of the pu_id, looked up over all coaches (the unsigned calls carry no uid). */
    private Package anyPackage(int puId) {
        for (List<Package> list : packages.values()) {
            Package p = find(list, puId);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** GET Package/GetPackageInfo: pu_id (a coach's package) or pm_id (a type). */
    private synchronized JSONObject info(Request request) {
        Type t;
        if (request.param("pu_id") != null) {
            Package p = anyPackage(request.intParam("pu_id", -1));
            t = p == null ? null : p.type;
        } else {
            t = catalogue.get(request.intParam("pm_id", -1));
        }
        if (t == null) {
            return Reply.fail(0, "套餐不存在");
        }
        return Reply.ok(Reply.of("pm_agreement", t.agreement, "pm_description", t.description));
    }

    /** GET Package/EditPackage: the type of the package of pu_id. */
    private synchronized JSONObject edit(Request request) {
        Package p = anyPackage(request.intParam("pu_id", -1));
        if (p == null) {
            return Reply.fail(0, "套餐不存在");
        }
        return Reply.ok(typeJson(request, p.type));
    }

    /** The error text for a price outside the type's range, or null. */
    private static String priceError(Type t, Request request) {
        int price = request.intParam("market_price", -1);
        return price < t.min || price > t.max ? "套餐价格设置范围错误" : null;
    }

    /** GET Package/AddPackage: market_price, pm_id. */
    private synchronized JSONObject add(Request request) {
        int uid = request.getAccount().uid;
        Type t = catalogue.get(request.intParam("pm_id", -1));
        if (t == null) {
            return Reply.fail(0, "套餐不存在");
        }
        if (!addable(uid).contains(t)) {
            return Reply.fail(0, "您已添加过该套餐");
        }
        String error = priceError(t, request);
        if (error != null) {
            return Reply.fail(0, error);
        }
        return Reply.ok(Reply.of("pu_id", addPackage(uid, t.id, request.intParam("market_price", 0))));
    }

    /** GET Package/ChangePackage: market_price, pm_id (the package's type), pu_id. */
    private synchronized JSONObject change(Request request) {
        Package p = find(of(request.getAccount().uid), request.intParam("pu_id", -1));
        if (p == null) {
            return Reply.fail(0, "套餐不存在");
        }
        if (p.type.id != request.intParam("pm_id", -1)) {
            return Reply.fail(0, "套餐信息不全");
        }
        String error = priceError(p.type, request);
        if (error != null) {
            return Reply.fail(0, error);
        }
        p.price = request.intParam("market_price", 0);
        return Reply.ok(null);
    }

    /** GET Package/DeletePackage: pu_id. */
    private synchronized JSONObject delete(Request request) {
        Iterator<Package> it = of(request.getAccount().uid).iterator();
        while (it.hasNext()) {
            if (it.next().id == request.intParam("pu_id", -1)) {
                it.remove();
                return Reply.ok(null);
            }
        }
        return Reply.fail(0, "套餐不存在");
    }
}
