/*
 * Wraps an ORMLite Dao for JsonRawData rows in one lazily built instance that uses the shared
 * DatabaseHelper. getInstance builds the object and fetches its Dao in initialize before
 * publishing it, so a published instance always has its Dao set. Every query and write catches
 * SQLException and logs it; reads then return null or 0, and writes return nothing.
 */
package jp.co.lorrara.networkconnectivity.lib.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import jp.co.lorrara.networkconnectivity.lib.db.dto.JsonRawData;

/**
 * JsonRawData Data Access Object
 *
 */
public class JsonRawDataDao {

    private static final String TAG = "JsonRawDataDao";

    /**
     * Set once in initialize; every data method below uses it without a null check.
     */
    Dao<JsonRawData, Integer> _dao;

    private DatabaseHelper _helper;

    private static JsonRawDataDao _instance = null;

    public JsonRawDataDao(Context context) {
        _helper = DatabaseHelper.getInstance(context);
    }

    public static JsonRawDataDao getInstance(Context context) {
        if(_instance == null) {
            JsonRawDataDao instance = new JsonRawDataDao(context);
            instance.initialize();
            _instance = instance;
        }
        return _instance;
    }

    /**
     * A failed getDao is logged and thrown as IllegalStateException, so no instance is kept
     * and the next getInstance call tries again.
     */
    private void initialize()  {
        try{
            _dao = _helper.getDao(JsonRawData.class);
        }catch(SQLException e){
            Log.e(TAG, "initialize ", e);
            throw new IllegalStateException("initialize", e);
        }
    }

    public JsonRawData findById(int id){
        JsonRawData dto = null;

        try {
            // queryForId gives null when no row has that id, so a null result means either not
            // found or a logged error.
            dto = _dao.queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, "findById", e);
        }

        return dto;
    }

    public List<JsonRawData> findAll() {
        List<JsonRawData> dtos = null;

        try {
            // A logged error yields null, which differs from the empty list returned for an empty
            // table.
            dtos = _dao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "findAll", e);
        }

        return dtos;
    }

    public void save(JsonRawData item) {

        try {
            // Inserts a new row; a failed insert is only logged, so callers cannot detect it.
            _dao.create(item);
        } catch (SQLException e) {
            Log.e(TAG, "save", e);
        }
    }

    public void update(JsonRawData item) {

        try {
            _dao.update(item);
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
        }
    }

    public void delete(int id) {

        try {
            // Deleting an id that has no row removes nothing and raises no error.
            _dao.deleteById(id);
        } catch (SQLException e) {
            Log.e(TAG, "update", e);
        }
    }

    public List<JsonRawData> findUnsend() {

        List<JsonRawData> dtos = null;

        try {
        	// The builder gets no where clause, so this query selects every row, the same rows
        	// that findAll returns.
        	QueryBuilder<JsonRawData, Integer> qb = _dao.queryBuilder();
        	PreparedQuery<JsonRawData> preparedQ = qb.prepare();
            dtos = _dao.query(preparedQ);
        } catch (SQLException e) {
            Log.e(TAG, "findUnsend", e);
        }

        return dtos;
    }

    public int countUnsend() {
        int count = 0;

        try {
        	QueryBuilder<JsonRawData, Integer> qb = _dao.queryBuilder();
        	// With setCountOf the query becomes a row count over the whole table with no filter.
        	// The long result is cast to int, and a logged error also yields 0.
        	qb.setCountOf(true);
        	PreparedQuery<JsonRawData> preparedQ = qb.prepare();
        	count = (int) _dao.countOf(preparedQ);
        } catch (SQLException e) {
            Log.e(TAG, "countUnsend", e);
        }

        return count;
    }
}
