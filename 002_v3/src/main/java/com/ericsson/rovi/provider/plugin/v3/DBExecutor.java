/*
 * Moves staging tables between an Oracle data source and an H2 data source through a DBReplicator,
 * and sets up both schemas through a RoviScriptRunner. init creates the H2 tables, then the H2
 * alias, then the Oracle tables. The two copy methods resolve table names from comma-separated
 * String beans and turn each name into a Table bean through ApplicationContextUtil, prefixed with
 * the copy direction. The four injected fields are shared by every method, so they must be set
 * before any copy or init call. After the properties are set, afterPropertiesSet also publishes
 * the H2 data source under a JNDI name.
 */
package com.ericsson.rovi.provider.plugin.v3;

import com.ericsson.cms.epgmgmt.utility.db.h2.H2Utility;
import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicationConfig;
import com.ericsson.cms.epgmgmt.utility.db.replicator.DBReplicator;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;
import com.ericsson.rovi.provider.plugin.v3.lifecycle.ApplicationContextUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class DBExecutor implements InitializingBean {

    private static Logger logger = Logger.getLogger(DBExecutor.class);
    /**
     * Passed as the last argument of every replicate call, in both directions.
     */
    private static final int RECORDS_PER_THREAD = 800;

    private DataSource h2DataSource;
    private DataSource oracleDataSource;
    private DBReplicator dbReplicator;
    private RoviScriptRunner roviScriptRunner;

    /**
     * Steps run in the order written; an IOException from an earlier script stops the later ones,
     * so a failed H2 step leaves the Oracle tables uncreated.
     */
    public void init() throws IOException {
        logger.debug("Initializing DBExecutor...");
        roviScriptRunner.createH2Tables();
        roviScriptRunner.createH2Alias();
        roviScriptRunner.createOracleTables();
        logger.debug("Initializing DBExecutor complete");
    }

    /**
     * Drops all objects of the H2 database through H2Utility; the h2DataSource field itself stays
     * set.
     */
    public void closeH2Connection() throws IOException {
        H2Utility.dropAllObjects(h2DataSource);
    }

    /**
     * Copies the stage list first, then the temp stage list, in separate replicate calls; if the
     * first call throws, the second never runs. ROVI_STG_DEL is not copied in this direction.
     */
    public void copyRoviStgFromOracleToH2() throws InterruptedException, ExecutionException,
            SQLException {


        dbReplicator.replicate(oracleDataSource, h2DataSource,
                getReplicateTables("O2H", getRoviStageArray()), DBReplicationConfig.ReplicateDirection.STG_TO_STG,
                RECORDS_PER_THREAD);

        dbReplicator.replicate(oracleDataSource, h2DataSource,
                getReplicateTables("O2H", getRoviTempStageArray()),
                DBReplicationConfig.ReplicateDirection.STG_TO_STG, RECORDS_PER_THREAD);

    }

    public void copyRoviStgFromH2ToOracle() throws IOException, InterruptedException,
            ExecutionException, SQLException {

        // Recoupling sits in finally, so it is attempted whether decoupling or any of the three
        // replicate calls throws.
        try {

            roviScriptRunner.decoupleOracleRoviStgTables();

            dbReplicator.replicate(h2DataSource, oracleDataSource,
                    getReplicateTables("H2O", getRoviStageArray()), DBReplicationConfig.ReplicateDirection.STG_TO_STG,
                    RECORDS_PER_THREAD);

            dbReplicator.replicate(h2DataSource, oracleDataSource,
                    getReplicateTables("H2O", getRoviTempStageArray()),
                    DBReplicationConfig.ReplicateDirection.STG_TO_STG, RECORDS_PER_THREAD);
            
            // ROVI_STG_DEL is copied last and only in this direction; its Table bean is looked up
            // as H2O_ROVI_STG_DEL.
            dbReplicator.replicate(h2DataSource, oracleDataSource,
                    getReplicateTables("H2O", new String[]{"ROVI_STG_DEL"}),
                    DBReplicationConfig.ReplicateDirection.STG_TO_STG, RECORDS_PER_THREAD);

        } finally {
            roviScriptRunner.coupleOracleRoviStgTables();
        }

    }

    /**
     * Function for getting {@link Table} list
     * 
     * @param roviStageArray
     *            A array of ROVI staging table
     * @return an {@link Table} array
     */
    private Table[] getReplicateTables(String direction, String[] roviStageArray) {
        // Each Table is the bean named direction, underscore, table name; direction "O2H" with
        // table "T1" looks up bean "O2H_T1". The result keeps the input order and length, and an
        // empty name array gives an empty result.
        int roviStgTableNumber = roviStageArray.length;
        Table[] roviStageTables = new Table[roviStgTableNumber];
        for (int i = 0; i < roviStgTableNumber; i++) {
            roviStageTables[i] = ApplicationContextUtil.getInstance().getBean(
                    direction + "_" + roviStageArray[i], Table.class);
        }

        return roviStageTables;
    }

    /**
     * Get ROVI Staging Table list
     * 
     * @return a string array
     */
    public String[] getRoviStageArray() {

        // The bean is one comma-separated String; the split drops whitespace after each comma, so
        // "A, B,C" gives A, B and C, but spaces before a comma or before the first name stay part
        // of the name.
        return ApplicationContextUtil.getInstance().getBean("roviStgTables", String.class)
                .split(",\\s*");
    }

    public String[] getRoviTempStageArray() {

        // Parsed the same way as getRoviStageArray, from the roviTempStgTables bean.
        return ApplicationContextUtil.getInstance().getBean("roviTempStgTables", String.class)
                .split(",\\s*");
    }

    public DataSource getH2DataSource() {
        return h2DataSource;
    }

    public void setH2DataSource(DataSource h2DataSource) {
        // Spring's Assert throws IllegalArgumentException on null, so a null argument leaves the
        // field unchanged.
        Assert.notNull(h2DataSource);
        this.h2DataSource = h2DataSource;
    }

    public DataSource getOracleDataSource() {
        return oracleDataSource;
    }

    public void setOracleDataSource(DataSource dataSource) {
        Assert.notNull(dataSource);
        this.oracleDataSource = dataSource;
    }

    public DBReplicator getDbReplicator() {
        return dbReplicator;
    }

    public void setDbReplicator(DBReplicator dbReplicator) {
        // No null check here; a null replicator only shows up when a copy method runs.
        this.dbReplicator = dbReplicator;
    }

    /**
     * Spring calls this once all setters have run, so h2DataSource is set by now. The data source
     * is bound under java:h2epgmanager only when the lookup reports the name as unbound; an
     * existing binding is kept.
     */
    @Override
    public void afterPropertiesSet() throws NamingException {
        logger.debug("Binding JNDI h2epagmanager for smooks.");
        Context ctx = new InitialContext();
        try {
            ctx.lookup("java:h2epgmanager");
        } catch (NameNotFoundException e) {
            ctx.bind("java:h2epgmanager", h2DataSource);
        } catch (NamingException e) {
            // not able to check
        } finally {
            ctx.close();
        }
    }

    public RoviScriptRunner getRoviScriptRunner() {
        return roviScriptRunner;
    }

    public void setRoviScriptRunner(RoviScriptRunner roviScriptRunner) {
        this.roviScriptRunner = roviScriptRunner;
    }

}
