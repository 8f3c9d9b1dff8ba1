/*
 * Part of the backend replacement server for this project (a stand-in of the app's backend):
 * money per coach. Referred people and the rewards from their first students' fees, bank cards,
 * withdrawals taken off the balance, and the students' fees and payments that make up the
 * financial totals and the income log.
 */
package com.daltevio.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyApi {

    /** Income log rows per page. */
    public static final int PAGE_SIZE = 10;

    private static final class Referral {
        int id;
        String username;
        String phone;
        boolean signed;
        long createtime;
        double percent;
        /** {price, result} of each of the referred coach's first students. */
        final List<int[]> rewards = new ArrayList<int[]>();

        /** What the referral earned: its percent of each rewarded fee. */
        int planMoney() {
            int sum = 0;
            for (int[] r : rewards) {
                if (r[1] == 1) {
                    sum += (int) Math.round(r[0] * percent);
                }
            }
            return sum;
        }
    }

    private static final class Student {
        int id;
        String realName;
        String portrait;
        /** 0 体检, 1 科目一, 2 科目二, 3 科目三, 4 拿证. */
        int stage;
        int fee;
    }

    private static final class Payment {
        int id;
        Student student;
        int money;
        long time;
        String remark;
    }

    private static final class Ledger {
        final List<Referral> referrals = new ArrayList<Referral>();
        final List<Object[]> banks = new ArrayList<Object[]>();
        final List<Student> students = new ArrayList<Student>();
        final List<Payment> payments = new ArrayList<Payment>();
        /** {bank id, money} of each withdrawal. */
        final List<int[]> withdrawals = new ArrayList<int[]>();
        /** The highest payment id the coach has seen in the log. */
        int seenPayment;
    }

    private final Map<Integer, Ledger> ledgers = new HashMap<Integer, Ledger>();
    private int nextId = 1;

    public MoneyApi(BackendServer server) {
        server.signedRoute("Other/GetReferee", this::referee);
        server.signedRoute("Other/getMyBank", this::banks);
        server.signedRoute("Other/DrawToBank", this::drawToBank);
        server.signedRoute("financial/gettotal", this::total);
        server.signedRoute("financial/getLog", this::log);
        server.counter("financial", this::newPayments);
    }

    private Ledger ledger(int uid) {
        return ledgers.computeIfAbsent(uid, k -> new Ledger());
    }

    /** A person the coach referred; createtime in epoch seconds, percent e.g. 0.35. Returns its id. */
    public synchronized int addReferral(int uid, String username, String phone, boolean signed,
            long createtime, double percent) {
        Referral r = new Referral();
        r.id = nextId++;
        r.username = username;
        r.phone = phone;
        r.signed = signed;
        r.createtime = createtime;
        r.percent = percent;
        ledger(uid).referrals.add(r);
        return r.id;
    }

    /** A fee of one of the referred coach's students; rewarded ones add to the coach's balance. */
    public synchronized void addReward(int uid, int referralId, int price, boolean rewarded) {
        for (Referral r : ledger(uid).referrals) {
            if (r.id == referralId) {
                r.rewards.add(new int[]{price, rewarded ? 1 : 0});
            }
        }
    }

    public synchronized int addBank(int uid, String bankName, String account) {
        int id = nextId++;
        ledger(uid).banks.add(new Object[]{id, bankName, account});
        return id;
    }

    /** Rewards earned minus withdrawals. */
    public synchronized int getBalance(int uid) {
        Ledger l = ledger(uid);
        int earned = 0;
        for (Referral r : l.referrals) {
            earned += r.planMoney();
        }
        for (int[] w : l.withdrawals) {
            earned -= w[1];
        }
        return earned;
    }

    /** What the coach has withdrawn to the card. */
    public synchronized int withdrawnTo(int uid, int bankId) {
        int sum = 0;
        for (int[] w : ledger(uid).withdrawals) {
            sum += w[0] == bankId ? w[1] : 0;
        }
        return sum;
    }

    /** A student whose fee the coach collects; stage 0 (体检) to 4 (拿证). Returns its id. */
    public synchronized int addStudent(int uid, String realName, int stage, int fee) {
        Student s = new Student();
        s.id = nextId++;
        s.realName = realName;
        s.portrait = "";
        s.stage = stage;
        s.fee = fee;
        ledger(uid).students.add(s);
        return s.id;
    }

    /** A payment of the student's fee, at time (epoch seconds). */
    public synchronized void addPayment(int uid, int studentId, int money, long time, String remark) {
        Ledger l = ledger(uid);
        for (Student s : l.students) {
            if (s.id == studentId) {
                Payment p = new Payment();
                p.id = nextId++;
                p.student = s;
                p.money = money;
                p.time = time;
                p.remark = remark;
                l.payments.add(p);
            }
        }
    }

    private synchronized int newPayments(int uid) {
        Ledger l = ledger(uid);
        int n = 0;
        for (Payment p : l.payments) {
            if (p.id > l.seenPayment) {
                n++;
            }
        }
        return n;
    }

    /** GET Other/GetReferee: the balance as allmoney beside data, the referrals with their rewards. */
    private synchronized JSONObject referee(Request request) throws Exception {
        int uid = request.getAccount().uid;
        JSONArray list = new JSONArray();
        for (Referral r : ledger(uid).referrals) {
            JSONArray details = new JSONArray();
            for (int[] reward : r.rewards) {
                details.put(Reply.of("percent", r.percent, "price", reward[0], "result", reward[1]));
            }
            list.put(Reply.of("id", r.id, "PlanMoney", r.planMoney(), "sign", r.signed ? 1 : 0,
                    "phone", r.phone, "username", r.username, "createtime", r.createtime,
                    "percent", r.percent, "Details", details.length() == 0 ? "" : details.toString()));
        }
        JSONObject reply = Reply.ok(list);
        reply.put("allmoney", getBalance(uid));
        return reply;
    }

    /** GET Other/getMyBank: [{id, bank_name, bank_accouent}]. */
    private synchronized JSONObject banks(Request request) {
        JSONArray list = new JSONArray();
        for (Object[] bank : ledger(request.getAccount().uid).banks) {
            list.put(Reply.of("id", bank[0], "bank_name", bank[1], "bank_accouent", bank[2]));
        }
        return Reply.ok(list);
    }

    /** POST Other/DrawToBank: bid (one of the coach's cards), money (whole yuan, within the balance). */
    private synchronized JSONObject drawToBank(Request request) {
        int uid = request.getAccount().uid;
        int bid = request.intParam("bid", -1);
        int money = request.intParam("money", 0);
        boolean cardFound = false;
        for (Object[] bank : ledger(uid).banks) {
            cardFound |= (Integer) bank[0] == bid;
        }
        if (!cardFound) {
            return Reply.fail(0, "银行卡不存在");
        }
        if (money <= 0 || money > getBalance(uid)) {
            return Reply.fail(0, "提现金额不正确");
        }
        ledger(uid).withdrawals.add(new int[]{bid, money});
        return Reply.ok("提交申请成功", null);
    }

    /**
     * GET financial/gettotal (top level, no envelope): per stage the students, their fees, what they
     * paid up to curtime (ms) and what is left; then the sums.
     */
    private synchronized JSONObject total(Request request) {
        Ledger l = ledger(request.getAccount().uid);
        long until = Long.parseLong(request.param("curtime")) / 1000;
        int[][] stages = new int[5][4];
        for (Student s : l.students) {
            stages[s.stage][0]++;
            stages[s.stage][1] += s.fee;
        }
        for (Payment p : l.payments) {
            if (p.time <= until) {
                stages[p.student.stage][2] += p.money;
            }
        }
        JSONArray detail = new JSONArray();
        int receivable = 0;
        int collected = 0;
        for (int[] stage : stages) {
            stage[3] = stage[1] - stage[2];
            receivable += stage[1];
            collected += stage[2];
            detail.put(Reply.of("count", stage[0], "receivable", stage[1], "collected", stage[2],
                    "residue", stage[3]));
        }
        return Reply.of("total", Reply.of("totalreceivable", receivable, "totalCollected", collected,
                "residue", receivable - collected), "totalstudent", l.students.size(), "total_detail", detail);
    }

    /** GET financial/getLog (top level): page (1-based) of the payments, newest first. */
    private synchronized JSONObject log(Request request) {
        Ledger l = ledger(request.getAccount().uid);
        int page = Math.max(1, request.intParam("page", 1));
        List<Payment> sorted = new ArrayList<Payment>(l.payments);
        sorted.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(sorted.size(), page * PAGE_SIZE); i++) {
            Payment p = sorted.get(i);
            list.put(Reply.of("time", p.time, "remark", p.remark, "real_name", p.student.realName,
                    "id", p.id, "money", p.money, "portrait", p.student.portrait));
            l.seenPayment = Math.max(l.seenPayment, p.id);
        }
        int totalPage = Math.max(1, (sorted.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return Reply.of("pageinfo", Reply.of("page", page, "total_page", totalPage), "data", list);
    }
}
