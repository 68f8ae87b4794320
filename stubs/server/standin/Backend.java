// Stand-in for the app's backend servlet (/pAppServlet), which can't be had; used by the tests and the start command.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The server's state (users, lots, releases, orders, money, messages…) kept in memory, and one
 * method per request code. Everything a reply holds comes from earlier requests plus the seeded
 * areas. Calls are serialized on this object.
 */
final class Backend {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}");
    private static final Pattern ID_NO = Pattern.compile("\\d{17}[\\dX]");
    private static final String[] BANKS = {"建设银行", "中国银行", "农业银行", "工商银行"};

    static final class Area {
        String rqCode, rqType, name, address, longitude, latitude, propertyName, authFlag;
        String numRole = "", numExample = "", numLength = "", numAuto = "";
    }

    static final class User {
        final String mobile;
        BigDecimal balance = BigDecimal.ZERO;
        String payPwd = "", safeMobile = "", nickname = "", sex = "男", name = "", idNo = "";
        byte[] photo;
        final List<Car> cars = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        final Set<String> favourites = new LinkedHashSet<>();
        final List<Entry> ledger = new ArrayList<>();

        User(String mobile) {
            this.mobile = mobile;
        }
    }

    static final class Car {
        String carId, carNo, carType = "", color = "";
    }

    static final class Card {
        String cardNo, bank, type, name, bankMobile;
    }

    /** One money movement of a user, for 1046. */
    record Entry(LocalDateTime time, BigDecimal amount, boolean income, String remark) {
    }

    static final class Lot {
        String plCode, rqCode, owner, plNumber, floor = "0", carNo = "", ownerName = "", ownerNo = "";
        String parkingLotType = "0";
        boolean isPublic, deleted;
        final List<Car> teamCars = new ArrayList<>();
    }

    static final class Release {
        String releaseNo, plCode, owner, rentalType, parkingLotType, length, width, height, remark;
        String loopType, loopValue;
        int shortestRent;
        BigDecimal unitPrice;
        LocalDateTime start, end;
        boolean ended;
    }

    static final class Order {
        String orderNo, releaseNo, plCode, renter, owner, carNo, payType, rentalType;
        BigDecimal unitPrice, amount;
        LocalDateTime start, end, time;
        boolean deleted, rated;
        String parkingLotScore = "", propertyScore = "", comment = "";
    }

    /** A top-up (1014) or an outside payment for a rental (1052). */
    static final class Payment {
        String id, orderNo, mobile, payType, status = "待支付", tn = "", noncestr = "", prepayid = "";
        BigDecimal amount;
        LocalDateTime time;
        boolean deleted;
    }

    static final class Withdrawal {
        String id, mobile, cardNo, status = "处理中";
        BigDecimal amount;
        LocalDateTime time;
        boolean deleted;
    }

    static final class Msg {
        String id, mobile, content;
        LocalDateTime time;
        boolean read;
    }

    record SmsCode(String code, LocalDateTime time) {
    }

    record Complaint(String owner, String orderNo, String rqName, String plNumber, String content,
            String parkingLotScore, String propertyScore) {
    }

    private final Map<String, Area> areas = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Lot> lots = new LinkedHashMap<>();
    private final Map<String, Release> releases = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Payment> topUps = new LinkedHashMap<>(); // by id
    private final Map<String, Payment> rentalPayments = new HashMap<>(); // by orderNo and by noncestr
    private final Map<String, Withdrawal> withdrawals = new LinkedHashMap<>();
    private final Map<String, Msg> messages = new LinkedHashMap<>();
    private final List<Complaint> complaints = new ArrayList<>();
    private final List<JsonObject> invoices = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>(); // by mobile (1003) or mobile/rqCode (1055)
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Backend(String areasJson) {
        JsonElement list = JsonParser.parseString(areasJson).getAsJsonObject().get("areas");
        for (Area a : new Gson().fromJson(list, Area[].class)) {
            Pattern.compile(a.numRole); // a bad seed fails at start
            areas.put(a.rqCode, a);
        }
    }

    synchronized byte[] photo(String mobile) {
        User u = users.get(mobile);
        return u == null ? null : u.photo;
    }

    synchronized JsonObject handle(String code, JsonObject q) {
        switch (code) {
            case "1001": return login(q);
            case "1002": return areaList(q);
            case "1003": return smsCode(s(q, "mobile"), s(q, "mobile"));
            case "1004": return freeSpots(q);
            case "1007": return publish(q);
            case "1008": return payRental(q);
            case "1009": return addCar(q);
            case "1010": return listCars(q);
            case "1011": return wallet(q);
            case "1012": return addCard(q);
            case "1013": return listCards(q);
            case "1014": return topUp(q);
            case "1015": return withdraw(q);
            case "1016": return myLots(q);
            case "1017": return addFavourite(q);
            case "1018": return favourites(q);
            case "1019": return myOrders(q);
            case "1020": return rate(q);
            case "1021": return complain(q);
            case "1023": return removeFavourite(q);
            case "1025": return endRelease(q);
            case "1026": return renew(q);
            case "1029": return deleteLot(q);
            case "1030": return removeCard(q);
            case "1031": return userCentre(q);
            case "1033": return releaseForEdit(q);
            case "1034": return messageList(q);
            case "1035": return markRead(q);
            case "1036": return invoice(q);
            case "1037": return reply(0, money(spending(s(q, "mobile"))));
            case "1038": return reply(0, StandInServer.settings.getProperty("share", ""));
            case "1039": return version(q);
            case "1040": return security(q);
            case "1041": return setPayPassword(q);
            case "1042": return checkPayPassword(q);
            case "1043": return setSafePhone(q);
            case "1044": return topUpRecords(q);
            case "1045": return withdrawalRecords(q);
            case "1046": return ledger(q);
            case "1047": return feedback(q);
            case "1048": return deleteCar(q);
            case "1049": return uploadPhoto(q);
            case "1050": return topUpResult(q);
            case "1051": return resumeTopUp(q);
            case "1052": return rentalPayment(q);
            case "1053": return changeOrderCar(q);
            case "1054": return orderDetails(q);
            case "1055": return smsCode(s(q, "mobile"), s(q, "mobile") + "/" + s(q, "rqCode"));
            case "1057":
            case "1058": return saveTeamCar(q, code.equals("1058"));
            case "1059": return deleteTeamCar(q);
            case "1062": return deleteOrder(q);
            case "1063": return deleteMessage(q);
            case "1064": return deleteRecord(topUps.get(s(q, "id")));
            case "1065": return deleteRecord(withdrawals.get(s(q, "id")));
            case "1070": return myLotInArea(q);
            case "1071": return saveProfile(q);
            case "1072": return profile(q);
            case "1073": return registerLot(q);
            case "1074": return searchAreas(q);
            default: return reply(1, "未知的请求：" + code);
        }
    }

    // ---- login, SMS, profile -------------------------------------------------------------

    private JsonObject login(JsonObject q) {
        String mobile = s(q, "mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return reply(1, "手机号格式不正确");
        }
        user(mobile);
        return reply(0, "登录成功");
    }

    /**
     * 1003 and 1055: a 6-digit code; the app compares what the user types with the message. Asked
     * again while it is valid (settings smsMinutes), the same code is sent again, as a resent SMS.
     */
    private JsonObject smsCode(String mobile, String key) {
        if (!MOBILE.matcher(mobile).matches()) {
            return reply(1, "手机号格式不正确");
        }
        long minutes = integer(StandInServer.settings.getProperty("smsMinutes", "5"));
        SmsCode sms = smsCodes.get(key);
        if (sms == null || sms.time().plusMinutes(minutes).isBefore(now())) {
            sms = new SmsCode(String.format("%06d", random.nextInt(1_000_000)), now());
            smsCodes.put(key, sms);
        }
        return reply(0, sms.code());
    }

    private JsonObject profile(JsonObject q) {
        User u = user(s(q, "mobile"));
        return reply(0, "查询成功", "nickname", u.nickname, "sex", u.sex, "mobile", u.mobile, "idNo", u.idNo,
                "name", u.name);
    }

    private JsonObject saveProfile(JsonObject q) {
        User u = user(s(q, "mobile"));
        String idNo = s(q, "idNo").toUpperCase();
        if (!idNo.isEmpty() && !ID_NO.matcher(idNo).matches()) {
            return reply(1, "身份证号码格式不正确");
        }
        String sex = s(q, "sex");
        if (!sex.isEmpty() && !sex.equals("男") && !sex.equals("女")) {
            return reply(1, "性别不正确");
        }
        // Only the keys sent are changed.
        if (q.has("name")) u.name = s(q, "name");
        if (q.has("idNo")) u.idNo = idNo;
        if (q.has("nickname")) u.nickname = s(q, "nickname");
        if (!sex.isEmpty()) u.sex = sex;
        return reply(0, "保存成功");
    }

    private JsonObject uploadPhoto(JsonObject q) {
        User u = user(s(q, "mobile"));
        byte[] image;
        try {
            image = StandInServer.decodeBytes(s(q, "photoimage"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return reply(1, "头像上传失败");
        }
        u.photo = image;
        return reply(0, "头像上传成功");
    }

    private JsonObject userCentre(JsonObject q) {
        User u = user(s(q, "mobile"));
        LocalDateTime now = now();
        JsonArray release = new JsonArray();
        for (Release r : releases.values()) {
            if (r.owner.equals(u.mobile) && active(r)) {
                Lot lot = lots.get(r.plCode);
                Area a = areas.get(lot.rqCode);
                long rentedNow = orders.values().stream()
                        .filter(o -> o.releaseNo.equals(r.releaseNo) && o.end.isAfter(now)).count();
                release.add(row("rqName", a.name, "plNumber", lot.plNumber, "rentalStart", ts(r.start),
                        "rentalEnd", ts(r.end), "plCode", r.plCode, "releaseNo", r.releaseNo,
                        "unitPrice", money(r.unitPrice), "rentalType", r.rentalType, "address", a.address,
                        "rentalWhenLong", String.valueOf(windowUnits(r)),
                        "shortestRent", String.valueOf(r.shortestRent),
                        "rentalCnt", String.valueOf(rentedNow), "loopType", r.loopType, "loopValue", r.loopValue));
            }
        }
        JsonArray rental = new JsonArray();
        for (Order o : orders.values()) {
            if (o.renter.equals(u.mobile) && o.end.isAfter(now)) {
                Lot lot = lots.get(o.plCode);
                Area a = areas.get(lot.rqCode);
                LocalDateTime from = o.start.isAfter(now) ? o.start : now;
                rental.add(row("rqName", a.name, "plNumber", lot.plNumber, "rentalStart", ts(o.start),
                        "rentalEnd", ts(o.end), "plCode", o.plCode, "releaseNo", o.releaseNo,
                        "amount", money(o.amount), "rentalType", o.rentalType,
                        "surplusTime", String.valueOf(units(o.rentalType, from, o.end)), "address", a.address,
                        "orderNo", o.orderNo, "longitude", a.longitude, "latitude", a.latitude, "rqCode", a.rqCode,
                        "unitPrice", money(o.unitPrice), "rentalAble", renewable(o) ? "0" : "1", "carNo", o.carNo));
            }
        }
        long unread = messages.values().stream().filter(m -> m.mobile.equals(u.mobile) && !m.read).count();
        String photoUrl = StandInServer.settings.getProperty("photoUrl", "") + u.mobile + ".jpg";
        JsonObject object = row("overage", money(u.balance), "msgCnt", String.valueOf(unread),
                "nickName", u.nickname.isEmpty() ? "null" : u.nickname,
                "photoImage", u.photo == null ? "" : photoUrl,
                "release", release, "rental", rental);
        return reply(0, "查询成功", "object", object);
    }

    // ---- areas, lots, family cars ---------------------------------------------------------

    private JsonObject areaList(JsonObject q) {
        JsonArray list = new JsonArray();
        for (Area a : areas.values()) {
            long lotCount = lots.values().stream().filter(l -> !l.deleted && l.rqCode.equals(a.rqCode)).count();
            long released = releases.values().stream()
                    .filter(r -> active(r) && lots.get(r.plCode).rqCode.equals(a.rqCode)).count();
            list.add(row("name", a.name, "address", a.address, "rqCode", a.rqCode, "longitude", a.longitude,
                    "latitude", a.latitude, "plCnt", String.valueOf(lotCount), "propertyName", a.propertyName,
                    "rqType", a.rqType, "rentalCnt", String.valueOf(released), "releaseFlag", released > 0 ? "1" : "0",
                    "authFlag", a.authFlag));
        }
        return reply(0, "查询成功", "object", list);
    }

    private JsonObject searchAreas(JsonObject q) {
        String name = s(q, "name").trim();
        JsonArray rqs = new JsonArray();
        for (Area a : areas.values()) {
            if (a.rqType.equals("0") && a.name.contains(name)) {
                rqs.add(row("rqCode", a.rqCode, "rqName", a.name, "numLength", a.numLength, "numAuto", a.numAuto,
                        "numRole", base64(a.numRole), "numExample", a.numExample));
            }
        }
        return rqs.isEmpty() ? reply(1, "没有找到该小区") : reply(0, "查询成功", "rqs", rqs);
    }

    /** 1070: the area's info and the user's private lot there (all "" when he has none yet). */
    private JsonObject myLotInArea(JsonObject q) {
        Area a = areas.get(s(q, "rqCode"));
        if (a == null) {
            return reply(1, "小区不存在");
        }
        Lot lot = privateLot(s(q, "mobile"), a.rqCode);
        JsonObject rqInfo = row("address", a.address, "name", a.name, "rqCode", a.rqCode,
                "propertyName", a.propertyName, "numRole", base64(a.numRole), "numExample", a.numExample,
                "numLength", a.numLength, "numAuto", a.numAuto, "rqType", a.rqType);
        JsonObject parkingLot = lot == null
                ? row("plCode", "", "floor", "", "plNumber", "", "carNo", "", "ownerName", "", "ownerNo", "")
                : row("plCode", lot.plCode, "floor", lot.floor, "plNumber", lot.plNumber, "carNo", lot.carNo,
                        "ownerName", lot.ownerName, "ownerNo", lot.ownerNo);
        return reply(0, lot == null ? "您在该小区还没有登记车位" : "查询成功", "teamCars",
                lot == null ? new JsonArray() : cars(lot.teamCars), "rqInfo", rqInfo, "parkingLot", parkingLot);
    }

    private JsonObject registerLot(JsonObject q) {
        String mobile = s(q, "mobile");
        Area a = areas.get(s(q, "rqCode"));
        if (mobile.isEmpty()) {
            return reply(1, "请先登录");
        }
        if (a == null || !a.rqType.equals("0")) {
            return reply(1, "请选择小区");
        }
        String plNumber = s(q, "plNumber").trim();
        if (plNumber.isEmpty()) {
            return reply(1, "请输入车位编号");
        }
        if (!a.numRole.isEmpty() && !plNumber.matches(a.numRole)) {
            return reply(1, "车位编号格式错误，例如：" + a.numExample);
        }
        String carNo = s(q, "carNo").trim().toUpperCase();
        if (carNo.length() <= 1) {
            carNo = ""; // only the province was left
        } else if (!PLATE.matcher(carNo).matches()) {
            return reply(1, "车牌号格式不正确");
        }
        String idNo = s(q, "idNo").trim().toUpperCase();
        if (!idNo.isEmpty() && !ID_NO.matcher(idNo).matches()) {
            return reply(1, "身份证号码格式不正确");
        }
        // One lot per user and area; lot numbers are not checked across users, so users stay independent.
        Lot lot = privateLot(mobile, a.rqCode);
        boolean created = lot == null;
        if (created) {
            lot = new Lot();
            lot.plCode = next("PL");
            lot.rqCode = a.rqCode;
            lot.owner = mobile;
            lots.put(lot.plCode, lot);
        }
        User u = user(mobile);
        String name = s(q, "name").trim();
        lot.plNumber = plNumber;
        lot.floor = floorIndex(s(q, "floor"));
        lot.carNo = carNo;
        if (!name.isEmpty()) lot.ownerName = name;
        if (!idNo.isEmpty()) lot.ownerNo = idNo;
        if (lot.ownerName.isEmpty()) lot.ownerName = u.name;
        if (lot.ownerNo.isEmpty()) lot.ownerNo = u.idNo;
        // The owner's real name fills an empty profile.
        if (u.name.isEmpty()) u.name = name;
        if (u.idNo.isEmpty()) u.idNo = idNo;
        return reply(0, created ? "车位登记成功" : "车位信息已更新", "plCode", lot.plCode);
    }

    private JsonObject myLots(JsonObject q) {
        String mobile = s(q, "mobile");
        List<JsonObject> list = new ArrayList<>();
        for (Lot lot : lots.values()) {
            if (lot.owner.equals(mobile) && !lot.deleted && !lot.isPublic) {
                Release r = currentRelease(lot);
                list.add(row("plCode", lot.plCode, "rqName", areas.get(lot.rqCode).name, "plNumber", lot.plNumber,
                        "parkingLotType", lot.parkingLotType, "rentalFlg", rentedOut(lot.plCode) ? "1" : "0",
                        "releaseNo", r == null ? "" : r.releaseNo, "rqCode", lot.rqCode,
                        // publishing is allowed where the area allows owners to rent out
                        "releaseFlag", areas.get(lot.rqCode).authFlag));
            }
        }
        return reply(0, "查询成功", "object", page(list, q));
    }

    private JsonObject deleteLot(JsonObject q) {
        Lot lot = lots.get(s(q, "plCode"));
        if (lot == null || lot.deleted) {
            return reply(1, "车位不存在");
        }
        if (rentedOut(lot.plCode)) {
            return reply(2, "车位正被租用中，不能删除");
        }
        lot.deleted = true;
        releases.values().stream().filter(r -> r.plCode.equals(lot.plCode)).forEach(r -> r.ended = true);
        return reply(0, "车位已删除");
    }

    private JsonObject saveTeamCar(JsonObject q, boolean edit) {
        Lot lot = ownLot(q);
        if (lot == null) {
            return reply(1, "车位不存在");
        }
        String carNo = s(q, "carNo").trim().toUpperCase();
        if (!PLATE.matcher(carNo).matches()) {
            return reply(1, "车牌号格式不正确");
        }
        Car car = edit ? lot.teamCars.stream().filter(c -> c.carId.equals(s(q, "carId"))).findFirst().orElse(null)
                : new Car();
        if (car == null) {
            return reply(1, "亲情车牌不存在");
        }
        if (lot.teamCars.stream().anyMatch(c -> c != car && c.carNo.equals(carNo))) {
            return reply(1, "该亲情车牌已添加");
        }
        car.carNo = carNo;
        car.color = s(q, "color");
        if (!edit) {
            car.carId = next("C");
            lot.teamCars.add(car);
        }
        return reply(0, edit ? "亲情车牌已修改" : "亲情车牌已添加", "carId", car.carId);
    }

    private JsonObject deleteTeamCar(JsonObject q) {
        Lot lot = ownLot(q);
        String carNo = s(q, "carNo").toUpperCase();
        if (lot == null || !lot.teamCars.removeIf(c -> c.carNo.equals(carNo))) {
            return reply(1, "亲情车牌不存在");
        }
        return reply(0, "删除成功");
    }

    // ---- releases and rentals -------------------------------------------------------------

    /** 1007: publish (private lot with plCode; public area with plCode "" → releaseCnt spots) or edit. */
    private JsonObject publish(JsonObject q) {
        String mobile = s(q, "mobile");
        if (mobile.isEmpty()) {
            return reply(1, "请先登录");
        }
        String rentalType = s(q, "rentalType");
        String loopType = s(q, "loopType").equals("1") ? "1" : "0";
        BigDecimal price = decimal(s(q, "unitPrice"));
        int shortest = integer(s(q, "shortestRent"));
        LocalDateTime start = parseTime(s(q, "rentalStart"));
        LocalDateTime end = parseTime(s(q, "rentalEnd"));
        if (!rentalType.equals("0") && !rentalType.equals("1")) {
            return reply(1, "请选择出租方式");
        }
        if (price == null || price.signum() <= 0) {
            return reply(1, "请输入正确的计价金额");
        }
        boolean wholeYuan = price.stripTrailingZeros().scale() <= 0;
        if (rentalType.equals("0") && (!wholeYuan || price.compareTo(BigDecimal.valueOf(50)) > 0)) {
            return reply(1, "时租金额须为不超过50元的整数");
        }
        if (shortest <= 0) {
            return reply(1, "请输入正确的最短租时");
        }
        if (start == null || end == null || !start.isBefore(end)) {
            return reply(1, "出租时间不正确");
        }
        if (loopType.equals("1") && (!rentalType.equals("0") || !s(q, "loopValue").matches("[1-7]+")
                || !start.toLocalTime().isBefore(end.toLocalTime()))) {
            return reply(1, "周期出租须按小时出租，选择循环日期，且结束时间晚于开始时间");
        }
        if (s(q, "parkingLotType").equals("1")
                && (s(q, "length").isEmpty() || s(q, "width").isEmpty() || s(q, "height").isEmpty())) {
            return reply(1, "请输入异形车位的长宽高");
        }
        String releaseNo = s(q, "releaseNo");
        String plCode = s(q, "plCode");
        Release r = null;
        if (!releaseNo.isEmpty()) {
            r = releases.get(releaseNo);
            if (r == null || r.ended || !r.owner.equals(mobile)) {
                return reply(1, "发布信息不存在");
            }
        } else if (!plCode.isEmpty()) {
            Lot lot = lots.get(plCode);
            if (lot == null || lot.deleted || !lot.owner.equals(mobile)) {
                return reply(1, "车位不存在");
            }
            r = currentRelease(lot); // a lot has one release at a time; publishing again changes it
        }
        if (r != null) {
            if (rentedOut(r.plCode)) {
                return reply(1, "车位出租中，暂不能修改");
            }
            fill(r, q, start, end, price, shortest, loopType);
            return reply(0, releaseNo.isEmpty() ? "发布成功" : "修改成功", "releaseNo", r.releaseNo);
        }
        if (!plCode.isEmpty()) {
            Release fresh = newRelease(lots.get(plCode));
            fill(fresh, q, start, end, price, shortest, loopType);
            return reply(0, "发布成功", "releaseNo", fresh.releaseNo);
        }
        Area a = areas.get(s(q, "rqCode"));
        if (a == null || !a.rqType.equals("1")) {
            return reply(1, "该区域不能发布公共车位");
        }
        int count = integer(s(q, "releaseCnt"));
        if (count <= 0 || count > 99) {
            return reply(1, "请输入正确的车位数量");
        }
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Lot lot = new Lot();
            lot.plCode = next("PL");
            lot.rqCode = a.rqCode;
            lot.owner = mobile;
            lot.isPublic = true;
            // numbered G001, G002… in the area unless one spot comes with its own number
            long inArea = lots.values().stream().filter(l -> l.rqCode.equals(a.rqCode)).count();
            boolean named = count == 1 && !s(q, "plNumber").isEmpty();
            lot.plNumber = named ? s(q, "plNumber") : String.format("G%03d", inArea + 1);
            lots.put(lot.plCode, lot);
            Release fresh = newRelease(lot);
            fill(fresh, q, start, end, price, shortest, loopType);
            numbers.add(fresh.releaseNo);
        }
        return reply(0, "发布成功，共发布" + count + "个车位", "releaseNo", String.join(",", numbers));
    }

    private Release newRelease(Lot lot) {
        Release r = new Release();
        r.releaseNo = next("RL");
        r.plCode = lot.plCode;
        r.owner = lot.owner;
        releases.put(r.releaseNo, r);
        return r;
    }

    private void fill(Release r, JsonObject q, LocalDateTime start, LocalDateTime end, BigDecimal price, int shortest,
            String loopType) {
        r.rentalType = s(q, "rentalType");
        r.unitPrice = price;
        r.shortestRent = shortest;
        r.start = start;
        r.end = end;
        r.parkingLotType = s(q, "parkingLotType").equals("1") ? "1" : "0";
        r.length = s(q, "length");
        r.width = s(q, "width");
        r.height = s(q, "height");
        r.remark = s(q, "remark");
        r.loopType = loopType;
        r.loopValue = loopType.equals("1") ? s(q, "loopValue") : "";
        Lot lot = lots.get(r.plCode);
        lot.parkingLotType = r.parkingLotType;
        if (q.has("floor")) lot.floor = floorIndex(s(q, "floor"));
    }

    /** 1033: a release (or, with releaseNo "", the lot's current one or none) for Rent to edit. */
    private JsonObject releaseForEdit(JsonObject q) {
        Release r = releases.get(s(q, "releaseNo"));
        Lot lot = lots.get(r != null ? r.plCode : s(q, "plCode"));
        if (lot == null || lot.deleted) {
            return reply(1, "车位不存在");
        }
        if (r == null) {
            r = currentRelease(lot);
        }
        Area a = areas.get(lot.rqCode);
        boolean none = r == null;
        return reply(0, "查询成功", "address", a.address, "rqName", a.name, "rqCode", a.rqCode,
                "propertyName", a.propertyName, "plNumber", lot.plNumber, "plCode", lot.plCode,
                "releaseNo", none ? "" : r.releaseNo, "rentalType", none ? "0" : r.rentalType,
                "loopType", none ? "0" : r.loopType, "loopValue", none ? "" : r.loopValue,
                // an integer for hourly prices, which Rent parses with Integer.valueOf
                "unitPrice", none ? "" : r.unitPrice.stripTrailingZeros().toPlainString(),
                "shortestRent", none ? "" : String.valueOf(r.shortestRent),
                "rentalStart", none ? "" : ts(r.start), "rentalEnd", none ? "" : ts(r.end),
                "parkingLotType", none ? lot.parkingLotType : r.parkingLotType, "length", none ? "" : r.length,
                "width", none ? "" : r.width, "height", none ? "" : r.height, "remark", none ? "" : r.remark,
                "floor", lot.floor);
    }

    private JsonObject endRelease(JsonObject q) {
        Release r = releases.get(s(q, "releaseNo"));
        if (r == null || r.ended) {
            return reply(1, "发布信息不存在");
        }
        if (rentedOut(r.plCode)) {
            return reply(1, "车位出租中，暂不能结束出租");
        }
        r.ended = true;
        return reply(0, "已结束出租");
    }

    /** 1004: releases of the area and rental type that cover the span and that no order holds then. */
    private JsonObject freeSpots(JsonObject q) {
        String rentalType = s(q, "rentalType");
        LocalDateTime start = parseTime(s(q, "rentalStart"));
        LocalDateTime end = parseTime(s(q, "rentalEnd"));
        if (start == null || end == null || !start.isBefore(end)) {
            return reply(1, "租用时间不正确");
        }
        JsonArray list = new JsonArray();
        for (Release r : releases.values()) {
            Lot lot = lots.get(r.plCode);
            if (active(r) && lot.rqCode.equals(s(q, "rqCode")) && r.rentalType.equals(rentalType)
                    && rentable(r, start, end) && !held(r.plCode, start, end, null)) {
                String size = r.parkingLotType.equals("1") ? r.length + "*" + r.width + "*" + r.height : "";
                list.add(row("name", areas.get(lot.rqCode).name, "plNumber", lot.plNumber, "releaseNo", r.releaseNo,
                        "plCode", r.plCode, "parkingLotType", r.parkingLotType,
                        "shortestRent", String.valueOf(r.shortestRent), "unitPrice", money(r.unitPrice),
                        "score", score(r.plCode), "releaseMobile", r.owner, "size", size, "remake", r.remark,
                        "floor", lot.floor));
            }
        }
        return reply(0, "查询成功", "object", list);
    }

    /** 1052: an outside (UnionPay / WeChat) payment that a following 1008 uses. */
    private JsonObject rentalPayment(JsonObject q) {
        BigDecimal amount = decimal(s(q, "amount"));
        String payType = s(q, "payType");
        if (amount == null || amount.signum() <= 0 || !(payType.equals("1") || payType.equals("2"))) {
            return reply(1, "支付信息不正确");
        }
        Payment p = newPayment("ZF", "", amount, payType);
        rentalPayments.put(p.orderNo, p);
        rentalPayments.put(p.noncestr, p);
        return reply(0, "下单成功", "object", payObject(p));
    }

    /** 1008: pays a rental by wallet (payType 3) or by an outside payment from 1052, and books the spot. */
    private JsonObject payRental(JsonObject q) {
        String mobile = s(q, "mobile");
        String payType = s(q, "payType");
        Release r = releases.get(s(q, "releaseNo"));
        LocalDateTime start = parseTime(s(q, "rentalStart"));
        LocalDateTime end = parseTime(s(q, "rentalEnd"));
        if (mobile.isEmpty()) {
            return reply(1, "请先登录");
        }
        if (start == null || end == null || !start.isBefore(end)) {
            return reply(1, "租用时间不正确");
        }
        if (r != null && r.owner.equals(mobile)) {
            return reply(1, "不能租用自己发布的车位");
        }
        BigDecimal amount = decimal(s(q, "amount"));
        if (amount == null && r != null) {
            amount = r.unitPrice.multiply(BigDecimal.valueOf(units(r.rentalType, start, end)));
        }
        if (amount == null || amount.signum() <= 0) {
            return reply(1, "支付金额不正确");
        }
        User renter = user(mobile);
        Payment outside = null;
        if (payType.equals("3")) {
            if (renter.balance.compareTo(amount) < 0) {
                return reply(1, "余额不足，请充值");
            }
        } else {
            outside = rentalPayments.get(s(q, "orderNo"));
            if (outside == null || !outside.payType.equals(payType) || !outside.status.equals("待支付")
                    || outside.amount.compareTo(amount) != 0) {
                return reply(1, "支付信息无效");
            }
            outside.status = "已支付";
            outside.mobile = mobile;
        }
        String refused = null;
        if (r == null || !active(r)) {
            refused = "该车位已停止出租";
        } else if (!rentable(r, start, end)) {
            refused = "租用时间不在该车位的出租时段内";
        } else if (held(r.plCode, start, end, null)) {
            refused = "该车位在此时段已被预订";
        }
        if (refused != null) {
            if (outside != null) { // already paid outside: the money goes to the wallet
                book(renter, amount, true, "租车位退款");
                notify(mobile, refused + "，已支付的" + money(amount) + "元已退回您的钱包。");
                return reply(2, refused + "，支付金额已退回钱包");
            }
            return reply(2, refused);
        }
        Lot lot = lots.get(r.plCode);
        Order o = new Order();
        o.orderNo = next("OD");
        o.releaseNo = r.releaseNo;
        o.plCode = r.plCode;
        o.renter = mobile;
        o.owner = r.owner;
        o.carNo = s(q, "carNo").toUpperCase();
        o.payType = payType;
        o.rentalType = r.rentalType;
        o.unitPrice = r.unitPrice;
        o.amount = amount;
        o.start = start;
        o.end = end;
        o.time = now();
        orders.put(o.orderNo, o);
        String spot = areas.get(lot.rqCode).name + lot.plNumber + "号车位";
        String span = ts(start) + "至" + ts(end);
        if (payType.equals("3")) {
            book(renter, amount.negate(), false, "租车位 " + spot);
        } else {
            renter.ledger.add(new Entry(o.time, amount, false, "租车位 " + spot + "（" + payName(payType) + "）"));
        }
        book(user(r.owner), amount, true, "车位出租 " + spot);
        notify(mobile, "您已成功租用" + spot + "，租用时间" + span + "，支付" + money(amount) + "元。");
        notify(r.owner, "您的" + spot + "已被租用，租用时间" + span + "，收入" + money(amount) + "元。");
        return reply(0, "支付成功", "orderNo", o.orderNo);
    }

    /** 1026: extends a current rental by one unit (or to rentalEnd when sent), paid from the wallet. */
    private JsonObject renew(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        if (o == null || (!s(q, "releaseNo").isEmpty() && !o.releaseNo.equals(s(q, "releaseNo")))) {
            return reply(1, "订单不存在");
        }
        if (!o.end.isAfter(now())) {
            return reply(1, "订单已结束，不能续租");
        }
        String askedEnd = s(q, "rentalEnd");
        LocalDateTime newEnd = askedEnd.isEmpty() ? o.end.plus(unit(o.rentalType)) : parseTime(askedEnd);
        Release r = releases.get(o.releaseNo);
        if (newEnd == null || !newEnd.isAfter(o.end)) {
            return reply(1, "续租时间不正确");
        }
        if (r == null || !active(r) || !covers(r, o.end, newEnd) || held(o.plCode, o.end, newEnd, o)) {
            return reply(1, "该车位之后的时段不可续租");
        }
        BigDecimal price = decimal(s(q, "amount"));
        if (price == null) {
            price = o.unitPrice.multiply(BigDecimal.valueOf(units(o.rentalType, o.end, newEnd)));
        }
        User renter = user(o.renter);
        if (renter.balance.compareTo(price) < 0) {
            return reply(1, "余额不足，请充值");
        }
        Lot lot = lots.get(o.plCode);
        String spot = areas.get(lot.rqCode).name + lot.plNumber + "号车位";
        book(renter, price.negate(), false, "续租 " + spot);
        book(user(o.owner), price, true, "车位续租 " + spot);
        o.end = newEnd;
        o.amount = o.amount.add(price);
        notify(o.renter, "您已续租" + spot + "至" + ts(newEnd) + "，支付" + money(price) + "元。");
        notify(o.owner, "您的" + spot + "已被续租至" + ts(newEnd) + "，收入" + money(price) + "元。");
        return reply(0, "续租成功，可使用至" + ts(newEnd));
    }

    private JsonObject myOrders(JsonObject q) {
        String mobile = s(q, "mobile");
        List<JsonObject> rental = new ArrayList<>();
        List<JsonObject> release = new ArrayList<>();
        for (Order o : newestFirst(orders.values(), o -> !o.deleted)) {
            Lot lot = lots.get(o.plCode);
            JsonObject item = row("plCode", o.plCode, "rqName", areas.get(lot.rqCode).name, "plNumber", lot.plNumber,
                    "rentalStart", ts(o.start), "rentalEnd", ts(o.end), "amount", money(o.amount),
                    "orderNo", o.orderNo, "orderTime", ts(o.time), "rentalType", o.rentalType);
            if (o.renter.equals(mobile)) rental.add(item);
            if (o.owner.equals(mobile)) release.add(item);
        }
        return reply(0, "查询成功", "rental", page(rental, q), "release", page(release, q));
    }

    private JsonObject orderDetails(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        if (o == null) {
            return reply(1, "订单不存在");
        }
        Lot lot = lots.get(o.plCode);
        long length = units(o.rentalType, o.start, o.end);
        return reply(0, "查询成功", "plCode", o.plCode, "rqName", areas.get(lot.rqCode).name,
                "plNumber", lot.plNumber, "unitPrice", money(o.unitPrice),
                "rentalLength", length + (o.rentalType.equals("0") ? "小时" : "天"), "rentalType", o.rentalType,
                "rentalStart", ts(o.start), "rentalEnd", ts(o.end), "amount", money(o.amount),
                "commentFlag", o.rated ? "1" : "0",
                "collectionFlag", user(o.renter).favourites.contains(o.plCode) ? "1" : "0",
                "orderTime", ts(o.time), "score", score(o.plCode), "carNo", o.carNo, "orderNo", o.orderNo);
    }

    private JsonObject changeOrderCar(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        String carNo = s(q, "carNo").trim().toUpperCase();
        if (o == null) {
            return reply(1, "订单不存在");
        }
        if (!PLATE.matcher(carNo).matches()) {
            return reply(1, "车牌号格式不正确");
        }
        o.carNo = carNo;
        return reply(0, "车牌号已修改");
    }

    private JsonObject deleteOrder(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        if (o == null || o.deleted) {
            return reply(1, "订单不存在");
        }
        if (o.end.isAfter(now())) {
            return reply(1, "订单未结束，不能删除");
        }
        o.deleted = true;
        return reply(0, "删除成功");
    }

    private JsonObject rate(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        if (o == null || !(s(q, "mobile").isEmpty() || o.renter.equals(s(q, "mobile")))) {
            return reply(1, "订单不存在");
        }
        if (o.rated) {
            return reply(1, "该订单已评价");
        }
        int lotScore = integer(s(q, "parkingLotScore"));
        int propertyScore = integer(s(q, "propertyScore"));
        if (lotScore < 0 || lotScore > 5 || propertyScore < 0 || propertyScore > 5) {
            return reply(1, "评分不正确");
        }
        o.rated = true;
        o.parkingLotScore = String.valueOf(lotScore);
        o.propertyScore = String.valueOf(propertyScore);
        o.comment = s(q, "content");
        Lot lot = lots.get(o.plCode);
        notify(o.owner, "您的" + areas.get(lot.rqCode).name + lot.plNumber + "号车位收到一条新的评价。");
        return reply(0, "评价成功");
    }

    /** 1021: the complaint goes to the lot owner's complaint list (1034) and messages. */
    private JsonObject complain(JsonObject q) {
        Order o = orders.get(s(q, "orderNo"));
        String content = s(q, "content").trim();
        if (o == null || !(s(q, "mobile").isEmpty() || o.renter.equals(s(q, "mobile")))) {
            return reply(1, "订单不存在");
        }
        if (content.isEmpty()) {
            return reply(1, "请输入投诉内容");
        }
        Lot lot = lots.get(o.plCode);
        String rqName = areas.get(lot.rqCode).name;
        complaints.add(new Complaint(o.owner, o.orderNo, rqName, lot.plNumber, content, s(q, "parkingLotScore"),
                s(q, "propertyScore")));
        notify(o.owner, "您的" + rqName + lot.plNumber + "号车位收到一条投诉：" + content);
        return reply(0, "投诉已提交，我们会尽快处理");
    }

    // ---- favourites, cars --------------------------------------------------------------------

    private JsonObject addFavourite(JsonObject q) {
        Lot lot = lots.get(s(q, "plCode"));
        if (lot == null || lot.deleted) {
            return reply(1, "车位不存在");
        }
        return reply(0, user(s(q, "mobile")).favourites.add(lot.plCode) ? "收藏成功" : "已收藏过该车位");
    }

    private JsonObject removeFavourite(JsonObject q) {
        boolean removed = user(s(q, "mobile")).favourites.remove(s(q, "plCode"));
        return removed ? reply(0, "已取消收藏") : reply(1, "该车位不在收藏中");
    }

    private JsonObject favourites(JsonObject q) {
        List<JsonObject> list = new ArrayList<>();
        for (String plCode : user(s(q, "mobile")).favourites) {
            Lot lot = lots.get(plCode);
            if (lot.deleted) continue;
            Area a = areas.get(lot.rqCode);
            list.add(row("plCode", plCode, "rqName", a.name, "plNumber", lot.plNumber,
                    "parkingLotType", lot.parkingLotType, "longitude", a.longitude, "latitude", a.latitude,
                    "rqCode", a.rqCode));
        }
        return reply(0, "查询成功", "object", page(list, q));
    }

    private JsonObject addCar(JsonObject q) {
        User u = user(s(q, "mobile"));
        String carNo = s(q, "carNo").trim().toUpperCase();
        if (!PLATE.matcher(carNo).matches()) {
            return reply(1, "车牌号格式不正确");
        }
        if (u.cars.stream().anyMatch(c -> c.carNo.equals(carNo))) {
            return reply(1, "该车牌已添加");
        }
        Car car = new Car();
        car.carId = next("C");
        car.carNo = carNo;
        car.carType = s(q, "carType");
        car.color = s(q, "color");
        u.cars.add(car);
        return reply(0, "添加成功", "carId", car.carId);
    }

    private JsonObject listCars(JsonObject q) {
        return reply(0, "查询成功", "object", page(carRows(user(s(q, "mobile")).cars), q));
    }

    private JsonObject deleteCar(JsonObject q) {
        String carNo = s(q, "carNo").toUpperCase();
        boolean removed = user(s(q, "mobile")).cars.removeIf(c -> c.carNo.equals(carNo));
        return removed ? reply(0, "删除成功") : reply(1, "车辆不存在");
    }

    // ---- wallet ------------------------------------------------------------------------------

    private JsonObject wallet(JsonObject q) {
        User u = user(s(q, "mobile"));
        return reply(0, "查询成功", "object", row("overage", money(u.balance), "safeLevel", safeLevel(u),
                "bankCardCnt", String.valueOf(u.cards.size()), "payPwdFlag", u.payPwd.isEmpty() ? "0" : "1"));
    }

    private JsonObject security(JsonObject q) {
        User u = user(s(q, "mobile"));
        return reply(0, "查询成功", "payPwdFlag", u.payPwd.isEmpty() ? "0" : "1", "safeLevel", safeLevel(u),
                "safeMobile", u.safeMobile);
    }

    private static String safeLevel(User u) {
        int level = (u.payPwd.isEmpty() ? 0 : 1) + (u.safeMobile.isEmpty() ? 0 : 1);
        return new String[] {"低", "中", "高"}[level];
    }

    /** 1041: sets the pay password, or resets it when the safety phone matches. */
    private JsonObject setPayPassword(JsonObject q) {
        User u = user(s(q, "mobile"));
        String pwd = s(q, "payPwd");
        String safeMobile = s(q, "safeMobile");
        if (!pwd.matches("\\d{6}")) {
            return reply(1, "支付密码须为6位数字");
        }
        if (!u.payPwd.isEmpty() && !u.safeMobile.isEmpty() && !u.safeMobile.equals(safeMobile)) {
            return reply(1, "安全手机不符");
        }
        if (u.safeMobile.isEmpty()) {
            if (!MOBILE.matcher(safeMobile).matches()) {
                return reply(1, "安全手机格式不正确");
            }
            u.safeMobile = safeMobile;
        }
        u.payPwd = pwd;
        return reply(0, "成功");
    }

    private JsonObject checkPayPassword(JsonObject q) {
        User u = user(s(q, "mobile"));
        if (u.payPwd.isEmpty()) {
            return reply(1, "请先设置支付密码");
        }
        return u.payPwd.equals(s(q, "payPwd")) ? reply(0, "密码正确") : reply(1, "支付密码错误");
    }

    private JsonObject setSafePhone(JsonObject q) {
        User u = user(s(q, "mobile"));
        String safeMobile = s(q, "safeMobile");
        if (!MOBILE.matcher(safeMobile).matches()) {
            return reply(1, "手机号格式不正确");
        }
        u.safeMobile = safeMobile;
        return reply(0, "成功");
    }

    private JsonObject addCard(JsonObject q) {
        User u = user(s(q, "mobile"));
        String cardNo = s(q, "cardNo").replace(" ", "");
        if (!cardNo.matches("\\d{12,19}")) {
            return reply(1, "银行卡号不正确");
        }
        if (!MOBILE.matcher(s(q, "bankMobile")).matches()) {
            return reply(1, "银行预留手机号不正确");
        }
        if (s(q, "name").trim().isEmpty()) {
            return reply(1, "请输入持卡人姓名");
        }
        if (u.cards.stream().anyMatch(c -> c.cardNo.equals(cardNo))) {
            return reply(1, "该银行卡已绑定");
        }
        Card c = new Card();
        c.cardNo = cardNo;
        c.bank = s(q, "bank");
        c.type = s(q, "type").equals("1") ? "1" : "0";
        c.name = s(q, "name").trim();
        c.bankMobile = s(q, "bankMobile");
        u.cards.add(c);
        return reply(0, "银行卡绑定成功");
    }

    private JsonObject listCards(JsonObject q) {
        List<JsonObject> list = new ArrayList<>();
        for (Card c : user(s(q, "mobile")).cards) {
            int bank = integer(c.bank);
            String bankName = bank >= 0 && bank < BANKS.length ? BANKS[bank] : "其他银行";
            list.add(row("cardNo", c.cardNo, "bank", c.bank, "bankName", bankName,
                    "type", c.type, "name", c.name, "bankMobile", c.bankMobile));
        }
        return reply(0, "查询成功", "object", page(list, q));
    }

    private JsonObject removeCard(JsonObject q) {
        String cardNo = s(q, "cardNo").replace(" ", "");
        boolean removed = user(s(q, "mobile")).cards.removeIf(c -> c.cardNo.equals(cardNo));
        return removed ? reply(0, "解绑成功") : reply(1, "银行卡不存在");
    }

    private JsonObject topUp(JsonObject q) {
        String mobile = s(q, "mobile");
        BigDecimal amount = decimal(s(q, "amount"));
        String payType = s(q, "payType");
        if (mobile.isEmpty()) {
            return reply(11, "请先登录");
        }
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            return reply(11, "充值金额不正确");
        }
        if (!payType.equals("1") && !payType.equals("2")) {
            return reply(12, "请选择支付方式");
        }
        user(mobile);
        Payment p = newPayment("CZ", mobile, amount, payType);
        p.id = String.valueOf(count("topUp"));
        topUps.put(p.id, p);
        return reply(0, "下单成功", "object", payObject(p));
    }

    /** 1050: backCode 1 = paid (credits the wallet), 2 = failed. orderNo is the orderNo or (WeChat) the noncestr. */
    private JsonObject topUpResult(JsonObject q) {
        String no = s(q, "orderNo");
        Payment p = topUps.values().stream().filter(t -> t.orderNo.equals(no) || t.noncestr.equals(no)).findFirst()
                .orElse(null);
        if (p == null) {
            return reply(1, "订单不存在", "object", "订单不存在");
        }
        if (!p.status.equals("待支付")) {
            return reply(1, "订单" + p.status, "object", "订单" + p.status);
        }
        if (integer(s(q, "backCode")) == 1) {
            p.status = "已支付";
            book(user(p.mobile), p.amount, true, "充值（" + payName(p.payType) + "）");
            notify(p.mobile, "您已成功充值" + money(p.amount) + "元。");
            return reply(0, "充值成功", "object", "充值成功");
        }
        p.status = "已失效";
        return reply(0, "充值失败", "object", "充值失败");
    }

    private JsonObject resumeTopUp(JsonObject q) {
        String no = s(q, "orderNo");
        Payment p = topUps.values().stream().filter(t -> t.orderNo.equals(no)).findFirst().orElse(null);
        if (p == null || p.deleted) {
            return reply(1, "订单不存在");
        }
        if (!p.status.equals("待支付")) {
            return reply(1, "订单" + p.status);
        }
        if (!s(q, "payType").isEmpty() && !s(q, "payType").equals(p.payType)) {
            return reply(1, "支付方式不符");
        }
        return reply(0, "查询成功", "object", payObject(p));
    }

    private JsonObject topUpRecords(JsonObject q) {
        String mobile = s(q, "mobile");
        List<JsonObject> list = new ArrayList<>();
        for (Payment p : newestFirst(topUps.values(), t -> t.mobile.equals(mobile) && !t.deleted)) {
            list.add(row("id", p.id, "rechargeTime", ts(p.time), "payTypeName", payName(p.payType),
                    "amount", money(p.amount), "status", p.status, "orderNo", p.orderNo, "payType", p.payType));
        }
        return reply(0, "查询成功", "object", page(list, q));
    }

    private JsonObject withdraw(JsonObject q) {
        User u = user(s(q, "mobile"));
        String cardNo = s(q, "cardNo").replace(" ", "");
        BigDecimal amount = decimal(s(q, "amount"));
        if (u.cards.stream().noneMatch(c -> c.cardNo.equals(cardNo))) {
            return reply(1, "请选择已绑定的银行卡");
        }
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            return reply(1, "提现金额不正确");
        }
        if (u.balance.compareTo(amount) < 0) {
            return reply(1, "余额不足");
        }
        Withdrawal w = new Withdrawal();
        w.id = String.valueOf(count("withdrawal"));
        w.mobile = u.mobile;
        w.cardNo = cardNo;
        w.amount = amount;
        w.time = now();
        withdrawals.put(w.id, w);
        String tail = cardNo.substring(cardNo.length() - 4);
        book(u, amount.negate(), false, "提现至尾号" + tail + "的银行卡");
        notify(u.mobile, "您已申请提现" + money(amount) + "元至尾号" + tail
                + "的银行卡，预计1-3个工作日到账。");
        return reply(0, "提现申请已提交");
    }

    private JsonObject withdrawalRecords(JsonObject q) {
        String mobile = s(q, "mobile");
        List<JsonObject> list = new ArrayList<>();
        for (Withdrawal w : newestFirst(withdrawals.values(), x -> x.mobile.equals(mobile) && !x.deleted)) {
            list.add(row("id", w.id, "cardNo", w.cardNo, "withdrawCashTime", ts(w.time), "amount", money(w.amount),
                    "status", w.status));
        }
        return reply(0, "查询成功", "object", page(list, q));
    }

    /** 1064 / 1065: hides a top-up or withdrawal record. */
    private JsonObject deleteRecord(Object record) {
        if (record instanceof Payment p && !p.deleted) {
            p.deleted = true;
        } else if (record instanceof Withdrawal w && !w.deleted) {
            w.deleted = true;
        } else {
            return reply(1, "记录不存在");
        }
        return reply(0, "删除成功");
    }

    private JsonObject ledger(JsonObject q) {
        List<JsonObject> income = new ArrayList<>();
        List<JsonObject> expenditure = new ArrayList<>();
        for (Entry e : newestFirst(user(s(q, "mobile")).ledger, e -> true)) {
            (e.income() ? income : expenditure).add(row("incomeTime", ts(e.time()), "amount", money(e.amount().abs()),
                    "remark", e.remark()));
        }
        return reply(0, "查询成功", "income", page(income, q), "expenditure", page(expenditure, q));
    }

    /** The user's spending on rentals, however paid (1037, 1036). */
    private BigDecimal spending(String mobile) {
        return orders.values().stream().filter(o -> o.renter.equals(mobile)).map(o -> o.amount)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private JsonObject invoice(JsonObject q) {
        String mobile = s(q, "mobile");
        for (String key : new String[] {"address", "name", "phone", "invoiceHeader"}) {
            if (s(q, key).trim().isEmpty()) {
                return reply(1, "请填写完整的发票信息");
            }
        }
        if (!s(q, "zipCode").matches("\\d{6}")) {
            return reply(1, "邮政编码不正确");
        }
        BigDecimal least = new BigDecimal(StandInServer.settings.getProperty("invoiceMin", "500"));
        if (spending(mobile).compareTo(least) < 0) {
            return reply(1, "消费满" + least.toPlainString() + "元才可开具发票");
        }
        invoices.add(q.deepCopy());
        return reply(0, "发票申请已提交");
    }

    // ---- messages, feedback, version -----------------------------------------------------------

    private JsonObject messageList(JsonObject q) {
        String mobile = s(q, "mobile");
        List<JsonObject> msg = new ArrayList<>();
        for (Msg m : newestFirst(messages.values(), m -> m.mobile.equals(mobile))) {
            msg.add(row("messagId", m.id, "content", m.content, "sendTime", ts(m.time), "status", m.read ? "1" : "0"));
        }
        List<JsonObject> complaint = new ArrayList<>();
        for (Complaint c : newestFirst(complaints, c -> c.owner().equals(mobile))) {
            complaint.add(row("rqName", c.rqName(), "plNumber", c.plNumber(), "content", c.content(),
                    "parkingLotScore", c.parkingLotScore(), "propertyScore", c.propertyScore(),
                    "orderNo", c.orderNo()));
        }
        return reply(0, "查询成功", "msg", page(msg, q), "complaint", page(complaint, q));
    }

    private JsonObject markRead(JsonObject q) {
        Msg m = messages.get(s(q, "messagId"));
        if (m == null) {
            return reply(1, "消息不存在");
        }
        m.read = true;
        return reply(0, "消息已读");
    }

    private JsonObject deleteMessage(JsonObject q) {
        return messages.remove(s(q, "messagId")) == null ? reply(1, "消息不存在") : reply(0, "删除成功");
    }

    private JsonObject feedback(JsonObject q) {
        String content = s(q, "content").trim();
        if (content.isEmpty() || content.length() > 140) {
            return reply(1, "反馈内容须为1到140个字");
        }
        feedbacks.add(q.deepCopy());
        return reply(0, "感谢您的反馈");
    }

    /** 1039: code 1 with the update when the settings' version is newer than the app's. */
    private JsonObject version(JsonObject q) {
        String newest = StandInServer.settings.getProperty("version", "1.0");
        if (compareVersions(newest, s(q, "versionNo")) > 0) {
            return reply(1, "发现新版本", "versionNo", newest,
                    "content", StandInServer.settings.getProperty("content", ""),
                    "downUrl", StandInServer.settings.getProperty("downUrl", ""));
        }
        return reply(0, "已是最新版本");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? integer(x[i]) : 0, i < y.length ? integer(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- rules on releases and orders --------------------------------------------------------

    /** Open for rent: not ended, the lot not deleted, and (weekly, or its window not yet over). */
    private boolean active(Release r) {
        return !r.ended && !lots.get(r.plCode).deleted && (r.loopType.equals("1") || r.end.isAfter(now()));
    }

    private Release currentRelease(Lot lot) {
        return releases.values().stream().filter(r -> r.plCode.equals(lot.plCode) && !r.ended).reduce((a, b) -> b)
                .orElse(null);
    }

    /** The window takes the span: within start..end, or (weekly) on a listed weekday within its hours. */
    private static boolean covers(Release r, LocalDateTime start, LocalDateTime end) {
        if (!start.isBefore(end)) {
            return false;
        }
        if (r.loopType.equals("1")) {
            int weekday = start.getDayOfWeek().getValue() % 7 + 1; // 1 = Sunday, as the app counts
            LocalDate day = start.toLocalDate();
            LocalTime endTime = end.toLocalDate().equals(day) ? end.toLocalTime() : null;
            return endTime != null && r.loopValue.indexOf((char) ('0' + weekday)) >= 0
                    && !day.isBefore(r.start.toLocalDate()) && !start.toLocalTime().isBefore(r.start.toLocalTime())
                    && !endTime.isAfter(r.end.toLocalTime());
        }
        return !start.isBefore(r.start) && !end.isAfter(r.end);
    }

    /** Can be rented for the span: covered and at least the shortest rent long. */
    private static boolean rentable(Release r, LocalDateTime start, LocalDateTime end) {
        return covers(r, start, end) && units(r.rentalType, start, end) >= r.shortestRent;
    }

    /** An order (other than except) on the lot overlaps the span. */
    private boolean held(String plCode, LocalDateTime start, LocalDateTime end, Order except) {
        return orders.values().stream().anyMatch(o -> o != except && o.plCode.equals(plCode)
                && o.start.isBefore(end) && start.isBefore(o.end));
    }

    /** The lot has a rental not yet over. */
    private boolean rentedOut(String plCode) {
        LocalDateTime now = now();
        return orders.values().stream().anyMatch(o -> o.plCode.equals(plCode) && o.end.isAfter(now));
    }

    private boolean renewable(Order o) {
        Release r = releases.get(o.releaseNo);
        LocalDateTime next = o.end.plus(unit(o.rentalType));
        return r != null && active(r) && covers(r, o.end, next) && !held(o.plCode, o.end, next, o);
    }

    private static Duration unit(String rentalType) {
        return rentalType.equals("1") ? Duration.ofDays(1) : Duration.ofHours(1);
    }

    /** Whole hours (rentalType 0) or days (1) in the span, a started one counted in full. */
    private static long units(String rentalType, LocalDateTime start, LocalDateTime end) {
        long minutes = Math.max(0, ChronoUnit.MINUTES.between(start, end));
        long per = unit(rentalType).toMinutes();
        return (minutes + per - 1) / per;
    }

    /** The release's length in its unit; for a weekly one, the hours of one day. */
    private static long windowUnits(Release r) {
        boolean weekly = r.loopType.equals("1");
        LocalDateTime end = weekly ? LocalDateTime.of(r.start.toLocalDate(), r.end.toLocalTime()) : r.end;
        return units(r.rentalType, r.start, end);
    }

    /** The lot's mean rating, one decimal; "0.0" when unrated. */
    private String score(String plCode) {
        double mean = orders.values().stream().filter(o -> o.plCode.equals(plCode) && o.rated)
                .mapToInt(o -> integer(o.parkingLotScore)).average().orElse(0);
        return String.format("%.1f", mean);
    }

    private Lot privateLot(String mobile, String rqCode) {
        return lots.values().stream().filter(l -> !l.deleted && !l.isPublic && l.owner.equals(mobile)
                && l.rqCode.equals(rqCode)).findFirst().orElse(null);
    }

    /** The lot named by plCode (or mobile + rqCode), when it belongs to mobile. */
    private Lot ownLot(JsonObject q) {
        String mobile = s(q, "mobile");
        Lot lot = s(q, "plCode").isEmpty() ? privateLot(mobile, s(q, "rqCode")) : lots.get(s(q, "plCode"));
        return lot == null || lot.deleted || !(mobile.isEmpty() || lot.owner.equals(mobile)) ? null : lot;
    }

    // ---- money and messages --------------------------------------------------------------------

    private Payment newPayment(String prefix, String mobile, BigDecimal amount, String payType) {
        Payment p = new Payment();
        p.orderNo = next(prefix);
        p.mobile = mobile;
        p.amount = amount;
        p.payType = payType;
        p.time = now();
        // a 21-digit trade number, as UnionPay gives
        p.tn = p.time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%07d", random.nextInt(10_000_000));
        p.noncestr = HexFormat.of().formatHex(randomBytes(16));
        p.prepayid = "wx" + p.tn;
        return p;
    }

    /** The payment parameters the app hands to UnionPay (tn) or WeChat. */
    private static JsonObject payObject(Payment p) {
        if (p.payType.equals("1")) {
            return row("tn", p.tn, "orderNo", p.orderNo);
        }
        String appid = StandInServer.settings.getProperty("wxAppId", "");
        String partnerid = StandInServer.settings.getProperty("wxPartnerId", "");
        String timeStamp = String.valueOf(p.time.atZone(ZoneId.systemDefault()).toEpochSecond());
        String sign = md5("appid=" + appid + "&noncestr=" + p.noncestr + "&package=Sign=WXPay&partnerid=" + partnerid
                + "&prepayid=" + p.prepayid + "&timestamp=" + timeStamp).toUpperCase();
        return row("appid", appid, "partnerid", partnerid, "prepayid", p.prepayid, "noncestr", p.noncestr,
                "timeStamp", timeStamp, "sign", sign, "orderNo", p.orderNo);
    }

    private static String payName(String payType) {
        return payType.equals("1") ? "银联支付" : payType.equals("2") ? "微信支付" : "钱包支付";
    }

    /** Moves money in or out of the user's wallet and writes it in his ledger. */
    private static void book(User u, BigDecimal amount, boolean income, String remark) {
        u.balance = u.balance.add(amount);
        u.ledger.add(new Entry(now(), amount.abs(), income, remark));
    }

    private void notify(String mobile, String content) {
        Msg m = new Msg();
        m.id = next("M");
        m.mobile = mobile;
        m.content = content;
        m.time = now();
        messages.put(m.id, m);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private User user(String mobile) {
        return users.computeIfAbsent(mobile, User::new);
    }

    private String next(String prefix) {
        return String.format("%s%04d", prefix, count(prefix));
    }

    private int count(String name) {
        return counters.merge(name, 1, Integer::sum);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static JsonArray cars(List<Car> cars) {
        JsonArray a = new JsonArray();
        carRows(cars).forEach(a::add);
        return a;
    }

    private static List<JsonObject> carRows(List<Car> cars) {
        return cars.stream().map(c -> row("carId", c.carId, "carNo", c.carNo, "carType", c.carType, "color", c.color))
                .collect(Collectors.toList());
    }

    private static <T> List<T> newestFirst(Collection<T> items, Predicate<T> keep) {
        List<T> list = items.stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    /** One page (pageNum from 1; "0" or bad values read as 1) of numPerPage items. */
    private static JsonArray page(List<JsonObject> items, JsonObject q) {
        int pageNum = Math.max(1, integer(s(q, "pageNum")));
        int perPage = integer(s(q, "numPerPage"));
        if (perPage <= 0) perPage = 15;
        JsonArray a = new JsonArray();
        items.stream().skip((long) (pageNum - 1) * perPage).limit(perPage).forEach(a::add);
        return a;
    }

    private static String floorIndex(String floor) {
        int f = integer(floor);
        return f >= 0 && f <= 6 ? String.valueOf(f) : "0";
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }

    private static String ts(LocalDateTime t) {
        return t.format(TIME);
    }

    /** "yyyy-MM-dd HH:mm:ss", also without seconds or without the time; null when unreadable. */
    private static LocalDateTime parseTime(String text) {
        String t = text.trim();
        try {
            if (t.length() == 10) return LocalDate.parse(t).atStartOfDay();
            if (t.length() == 16) t += ":00";
            return LocalDateTime.parse(t, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The integer in text; -1 when there is none. */
    private static int integer(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request value as text; "" when the key is missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A reply: code (a JSON integer), message, then key/value pairs. */
    static JsonObject reply(int code, String message, Object... pairs) {
        JsonObject o = row(pairs);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** A JSON object from key/value pairs; null becomes "", lists become arrays, so no JSON null is ever sent. */
    static JsonObject row(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], json(pairs[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement e) return e;
        if (v instanceof Integer n) return new JsonPrimitive(n);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(json(x)));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }
}
