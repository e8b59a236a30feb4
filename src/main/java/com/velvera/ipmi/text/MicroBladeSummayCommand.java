/*
 * Builds a MicroBladeEntity for the configured chassis, limits its queries to six categories,
 * fetches the data and prints a summary. A failed login prints an error and sets status 146.
 */
package com.velvera.ipmi.text;

import com.velvera.ipmi.microblade.MicroBladeEntity;

public class MicroBladeSummayCommand extends MicroBladeCommand {

    @Override
    public void runCommand() throws Exception {
        MicroBladeEntity microBladeEntity = new MicroBladeEntity(this.config);
        // The all-query switch is turned off first, and then the six categories are enabled one by
        // one.
        microBladeEntity.setEnableAllQuery(false);
        microBladeEntity.setIsQueryBladeEntity(true);
        microBladeEntity.setIsQueryBladeServerInfo(true);
        microBladeEntity.setIsQueryNodeSensorInfo(true);
        microBladeEntity.setIsQueryPowerSupplyInfo(true);
        microBladeEntity.setIsQuerySwitchInfo(true);
        microBladeEntity.setIsQueryFanInfo(true);
        microBladeEntity.getData();
        // isLoginSuccessful is read only after getData, which performs the query.
        if (microBladeEntity.isLoginSuccessful) {
            MOut.G(this).println(microBladeEntity.toSummaryFormatedString());
        } else {
            MOut.G(this).println("Login error!");
            statusCode = 146;
            return;
        }
        statusCode = 0;
    }

}
