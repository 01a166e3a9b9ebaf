/*
 * Opens a new Firebird connection over JDBC for every unit of work, with auto-commit off. It
 * commits when the work returns, and rolls back and rethrows when the work throws; read-only work
 * also marks the connection read-only. The static helpers run prepared statements with their
 * values bound in order, where a JsonArray spreads over consecutive markers, and turn each result
 * row into a JSON object keyed by column label. Table names, column names and SQL text taken from
 * requests pass through identifier and statement before they are put into SQL text.
 */
package syncserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Pattern;

/** JDBC access to the Firebird database through Jaybird (pure Java), and row-to-JSON conversion. */
final class Db {

    interface Work<T> {
        T run(Connection pConn) throws Exception;
    }

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]{0,62}");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String mUrl;
    private final Properties mProps = new Properties();

    Db(String pHost, int pPort, String pDatabase, String pUser, String pPassword) {
        mUrl = "jdbc:firebird://" + pHost + ":" + pPort + "/" + pDatabase;
        mProps.setProperty("user", pUser);
        mProps.setProperty("password", pPassword);
        mProps.setProperty("encoding", "UTF8");
    }

    String url() {
        return mUrl;
    }

    /** Runs the work in one transaction, committed when it returns, rolled back when it throws. */
    <T> T inTransaction(Work<T> pWork) throws Exception {
        return run(pWork, false);
    }

    /** Runs the work in a read-only transaction: any write fails in Firebird itself. */
    <T> T readOnly(Work<T> pWork) throws Exception {
        return run(pWork, true);
    }

    private <T> T run(Work<T> pWork, boolean pReadOnly) throws Exception {
        try (Connection vConn = DriverManager.getConnection(mUrl, mProps)) {
            vConn.setAutoCommit(false);
            vConn.setReadOnly(pReadOnly);
            try {
                T vResult = pWork.run(vConn);
                vConn.commit();
                return vResult;
            } catch (Exception e) {
                vConn.rollback();
                throw e;
            }
        }
    }

    /** All rows of a query, each an object keyed by column label. */
    static JsonArray query(Connection pConn, String pSql, Object... pParams) throws SQLException {
        try (PreparedStatement vStmt = pConn.prepareStatement(pSql)) {
            bind(vStmt, pParams);
            try (ResultSet vRs = vStmt.executeQuery()) {
                return rows(vRs);
            }
        }
    }

    /** The first row of a query, or null. */
    static JsonObject first(Connection pConn, String pSql, Object... pParams) throws SQLException {
        JsonArray vRows = query(pConn, pSql, pParams);
        return vRows.size() == 0 ? null : vRows.get(0).getAsJsonObject();
    }

    /** Rows changed by an INSERT/UPDATE/DELETE. */
    static int update(Connection pConn, String pSql, Object... pParams) throws SQLException {
        try (PreparedStatement vStmt = pConn.prepareStatement(pSql)) {
            bind(vStmt, pParams);
            return vStmt.executeUpdate();
        }
    }

    /** Runs an "INSERT ... RETURNING ID" and answers the id. */
    static int insertReturningId(Connection pConn, String pSql, Object... pParams) throws SQLException {
        JsonObject vRow = first(pConn, pSql, pParams);
        if (vRow == null) throw new SQLException("no id returned: " + pSql);
        return vRow.get("ID").getAsInt();
    }

    static boolean exists(Connection pConn, String pSql, Object... pParams) throws SQLException {
        return first(pConn, pSql, pParams) != null;
    }

    /** Binds Java values or JSON elements (a JsonArray is spread over the markers) in order. */
    static void bind(PreparedStatement pStmt, Object... pParams) throws SQLException {
        int vIndex = 1;
        for (Object vParam : pParams) {
            if (vParam instanceof JsonArray) {
                for (JsonElement vElement : (JsonArray) vParam) bindOne(pStmt, vIndex++, vElement);
            } else {
                bindOne(pStmt, vIndex++, vParam);
            }
        }
    }

    private static void bindOne(PreparedStatement pStmt, int pIndex, Object pValue) throws SQLException {
        if (pValue instanceof JsonElement) {
            JsonElement vElement = (JsonElement) pValue;
            if (vElement.isJsonNull()) pValue = null;
            else if (!vElement.isJsonPrimitive()) pValue = vElement.toString();
            else if (vElement.getAsJsonPrimitive().isNumber()) pValue = vElement.getAsBigDecimal();
            else if (vElement.getAsJsonPrimitive().isBoolean()) pValue = vElement.getAsBoolean();
            else pValue = vElement.getAsString();
        }
        if (pValue == null) pStmt.setNull(pIndex, Types.VARCHAR);
        else if (pValue instanceof byte[]) pStmt.setBytes(pIndex, (byte[]) pValue);
        else pStmt.setObject(pIndex, pValue);
    }

    static JsonArray rows(ResultSet pRs) throws SQLException {
        ResultSetMetaData vMeta = pRs.getMetaData();
        int vCount = vMeta.getColumnCount();
        JsonArray vRows = new JsonArray();
        while (pRs.next()) {
            JsonObject vRow = new JsonObject();
            for (int i = 1; i <= vCount; i++) vRow.add(vMeta.getColumnLabel(i), toJson(pRs.getObject(i)));
            vRows.add(vRow);
        }
        return vRows;
    }

    /** Numbers stay numbers, timestamps become "yyyy-MM-dd HH:mm:ss", binary becomes Base64. */
    static JsonElement toJson(Object pValue) {
        if (pValue == null) return JsonNull.INSTANCE;
        if (pValue instanceof Number) return new JsonPrimitive((Number) pValue);
        if (pValue instanceof Boolean) return new JsonPrimitive((Boolean) pValue);
        if (pValue instanceof Timestamp) return new JsonPrimitive(((Timestamp) pValue).toLocalDateTime().format(TIMESTAMP));
        if (pValue instanceof byte[]) return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) pValue));
        return new JsonPrimitive(pValue.toString());
    }

    /** A table or column name the app sent, checked and upper-cased before it goes into SQL text. */
    static String identifier(String pName) {
        String vName = pName == null ? "" : pName.trim();
        if (!IDENTIFIER.matcher(vName).matches()) throw new IllegalArgumentException("Nome inválido: '" + pName + "'");
        return vName.toUpperCase();
    }

    /** SQL text as the app writes it, without the trailing ';' Firebird does not accept. */
    static String statement(String pSql) {
        String vSql = pSql == null ? "" : pSql.trim();
        while (vSql.endsWith(";")) vSql = vSql.substring(0, vSql.length() - 1).trim();
        if (vSql.isEmpty()) throw new IllegalArgumentException("Comando SQL vazio");
        return vSql;
    }

    static boolean hasColumn(Connection pConn, String pTable, String pColumn) throws SQLException {
        return exists(pConn, "select 1 from RDB$RELATION_FIELDS where RDB$RELATION_NAME = ? and RDB$FIELD_NAME = ?",
                pTable, pColumn);
    }

    static boolean hasTable(Connection pConn, String pTable) throws SQLException {
        return exists(pConn, "select 1 from RDB$RELATIONS where RDB$RELATION_NAME = ?", pTable);
    }
}
