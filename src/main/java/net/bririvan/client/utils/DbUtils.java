package net.bririvan.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.bririvan.client.base.BaseModel;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/*
    数据库管理
 */
public class DbUtils {

    private DbManager db = null;

    private Context context = null;

    public DbUtils(Context context) {
        this.context = context;
        this.newInstance();
    }

    /**
     * Returns null when no value has been stored under loginPhone in the loginUser preferences.
     */
    public static String getPhone(Context context) {
        return context.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("loginPhone", null);
    }


    /*
      保存实体类,同时设置创建时间和更新时间
    */
    public <T extends BaseModel> T save(T model) {
        // Both dates are set to the same moment before the insert. On a DbException the error is
        // printed and null is returned, so callers can tell that the insert failed.
        try {
            model.setCreateDate(new Date());
            model.setUpdateDate(new Date());
            this.getInstance().save(model);
        } catch (DbException e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }


    /*
        删除实体类
    */
    public <T extends BaseModel> boolean delete(T model) {
        // Returns true only when the delete threw no DbException.
        boolean isDel = false;

        try {
            this.getInstance().delete(model);
            isDel = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return isDel;
    }

    /*
          按条件删除实体类
    */
    public <T extends BaseModel> boolean delete(Class<T> c, WhereBuilder builder) {
        boolean isDel = false;

        try {
            this.getInstance().delete(c, builder);
            isDel = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isDel;
    }

    /*
          删除实体类
    */
    public <T extends BaseModel> boolean deleteAll(List<T> models) {
        boolean isDel = false;

        // The loop stops at the first failing row and returns false, and rows deleted before it
        // stay deleted. An empty list returns true, and a null list throws.
        try {
            for (T model : models) {
                this.getInstance().delete(model);
            }
            isDel = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isDel;
    }


    /*
            删除全部数据(删除整张表)
    */
    public <T extends BaseModel> boolean deleteAll(Class<T> c) {
        boolean isDel = false;
        try {
            // This drops the whole table rather than deleting its rows.
            this.getInstance().dropTable(c);
            // Another model of the same table may have been read through this connection, which
            // keeps its statements compiled for the dropped layout; the next call opens it afresh.
            this.getInstance().close();
            isDel = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isDel;
    }


    /*
       更新实体类,同时设置更新时间
     */

    public <T extends BaseModel> boolean update(T model) {
        boolean isUpdate = false;

        try {
            // The update date is changed on the object even if the update then fails.
            model.setUpdateDate(new Date());
            this.getInstance().update(model);
            isUpdate = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * temp is the stored copy of model. Its create date is carried over so the update keeps the
     * original creation time. When temp is null, a failed save returns false as well.
     */
    public <T extends BaseModel> boolean saveOrUpdate(T model, T temp) {

        boolean isUpdate = false;
        try {
            if (temp != null) {
                model.setCreateDate(temp.getCreateDate());
                model.setUpdateDate(new Date());
                this.getInstance().saveOrUpdate(model);
            } else if (this.save(model) == null) {
                return false;
            }
            isUpdate = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isUpdate;
    }


    public Cursor find(String sql) {
        // Runs the SQL as given, with no bind arguments. The caller owns the Cursor and must close
        // it.
        return this.getInstance().getDatabase().rawQuery(sql, null);
    }


    /*
        查询实体类指定 id 的数据
    */
    public <T extends BaseModel> T findById(Class<T> c, Object id) {
        // Returns null both when no row has this id and when the query fails.
        T model = null;

        try {
            model = this.getInstance().findById(c, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }

    /*
       所有数据
    */
    public <T extends BaseModel> Selector<T> selector(Class<T> c) {
        // Returns null when the selector cannot be built.
        Selector<T> selector = null;
        try {
            selector = this.getInstance().selector(c);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return selector;
    }


    public <T extends BaseModel> T findFirst(Class<T> c) {
        // Returns null when the table is empty or the query fails.
        T model = null;
        try {
            model = this.getInstance().findFirst(c);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }


    private DbManager getInstance() {
        // The constructor already calls newInstance, so this normally returns the cached manager,
        // unless deleteAll has closed it.
        return db == null || !db.getDatabase().isOpen() ? this.newInstance() : db;
    }

    private DbManager newInstance() {
        // With the version fixed at 1 and an empty onUpgrade, raising the version would run no
        // migration.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("bririvan_client.db")
                .setAllowTransaction(true)
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }

                });
        db = x.getDb(daoConfig);

        return db;
    }
}
