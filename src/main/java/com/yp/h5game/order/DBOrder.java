/*
 * Keeps payment orders in a SQLite table until they are checked with the platform. insertOrder
 * stores a record with status START and retry 0. getStartOrder and selectOrder each return at most
 * one record, the oldest by createtime. updateOrderRetry counts attempts, and setOrderSuccess or
 * setOrderFail close an order. One instance, built on GameApplication.app, is shared through
 * getInstance, so the application must be created first.
 */
package com.yp.h5game.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yp.h5game.GameApplication;

/**
 * 支付订单，保存在SQLite中等待向平台检查
 */
public class DBOrder extends SQLiteOpenHelper {

    /**
     * Values of the status column; every insert starts at STATUS_START, and only these three are
     * written by this class.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    private static final String TABLE = "orders";

    /**
     * Created on the first getInstance call; AppTestBase clears it by reflection so each test gets
     * a new instance.
     */
    private static DBOrder instance;

    public static synchronized DBOrder getInstance() {
        if (instance == null) {
            instance = new DBOrder(GameApplication.app);
        }
        return instance;
    }

    private DBOrder(Context context) {
        super(context, "order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orderid is the primary key, so a second order with the same id is rejected. money is
        // REAL and createtime holds seconds as an INTEGER.
        db.execSQL("CREATE TABLE " + TABLE + " (orderid TEXT PRIMARY KEY, uid TEXT, product_name TEXT,"
                + " product_id TEXT, product_type TEXT, pay_type TEXT, money REAL,"
                + " status INTEGER, retry INTEGER, createtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertOrder(OrderRecord record) {
        ContentValues values = new ContentValues();
        values.put("orderid", record.getOrderid());
        values.put("uid", record.getUid());
        values.put("product_name", record.getProductName());
        values.put("product_id", record.getProductId());
        values.put("product_type", record.getProductType());
        values.put("pay_type", record.getPayType());
        values.put("money", record.getMoney());
        values.put("createtime", record.getCreatetime());
        values.put("status", STATUS_START);
        values.put("retry", 0);
        // SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be written, for
        // example on a duplicate orderid. That result is not checked here, and the existing row
        // stays unchanged.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public OrderRecord selectOrder(String orderId) {
        return query("orderid = ?", new String[]{orderId});
    }

    /**
     * @return 最早的未检查订单，没有时为null
     */
    public OrderRecord getStartOrder() {
        // Selection arguments are strings, so the status is passed as "0". When several orders are
        // unchecked, the one with the smallest createtime is returned.
        return query("status = ?", new String[]{"" + STATUS_START});
    }

    public void updateOrderRetry(String orderId) {
        // The increment happens in SQL, so no prior read is needed. An unknown orderId updates no
        // rows and raises no error, and query never reads retry back.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET retry = retry + 1 WHERE orderid = ?",
                new Object[]{orderId});
    }

    public void setOrderSuccess(String orderId) {
        setStatus(orderId, STATUS_SUCCESS);
    }

    public void setOrderFail(String orderId) {
        setStatus(orderId, STATUS_FAIL);
    }

    private void setStatus(String orderId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only the status column changes; as with the retry update, an unknown id matches no rows.
        getWritableDatabase().update(TABLE, values, "orderid = ?", new String[]{orderId});
    }

    private OrderRecord query(String selection, String[] args) {
        // The order of this projection fixes the cursor indexes 0 to 8 read below, so adding a
        // column means changing both.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"orderid", "uid", "product_name",
                "product_id", "product_type", "pay_type", "money", "createtime", "status"},
                selection, args, null, null, "createtime ASC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            OrderRecord record = new OrderRecord();
            record.setOrderid(cursor.getString(0));
            record.setUid(cursor.getString(1));
            record.setProductName(cursor.getString(2));
            record.setProductId(cursor.getString(3));
            record.setProductType(cursor.getString(4));
            record.setPayType(cursor.getString(5));
            record.setMoney(cursor.getFloat(6));
            record.setCreatetime(cursor.getInt(7));
            // status has no setter and is written directly here, so a record reflects the stored
            // status only when it came from query; one built in code stays at STATUS_START.
            record.status = cursor.getInt(8);
            return record;
        } finally {
            cursor.close();
        }
    }

    public static class OrderRecord {
        private String orderid;
        private String uid;
        private String productName;
        private String productId;
        private String productType;
        private String payType;
        private float money;
        private int status = STATUS_START;
        /**
         * 创建时间（秒）
         */
        private int createtime = (int) (System.currentTimeMillis() / 1000);

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductType() {
            return productType;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public int getStatus() {
            return status;
        }

        public int getCreatetime() {
            return createtime;
        }

        public void setCreatetime(int createtime) {
            this.createtime = createtime;
        }

        @Override
        public String toString() {
            return "OrderRecord{orderid=" + orderid + ", uid=" + uid + ", productName=" + productName
                    + ", productId=" + productId + ", productType=" + productType + ", payType=" + payType
                    + ", money=" + money + ", status=" + status
                    + ", createtime=" + createtime + "}";
        }
    }
}
