/*
 * Maps one saved parking record to the ORMLite table tbl_park: airport, terminal, photo URL, date,
 * floor, area, number and parking info text.
 */
package com.obdelia.aps.park.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbl_park")
public class ParkEntity {

    /**
     * generatedId lets the database assign the id on insert, so new entities leave it at 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String airport;
    @DatabaseField
    public String terminal;
    @DatabaseField
    public String photoUrl;
    @DatabaseField
    public Date date;
    @DatabaseField
    public String floorStr;
    @DatabaseField
    public String areaStr;
    @DatabaseField
    public String parkingInfo;

    @DatabaseField
    public String numberStr;

    /**
     * Sets only airport and terminal; the remaining columns stay null until filled in.
     */
    public ParkEntity(String airport, String terminal) {
        this.airport = airport;
        this.terminal = terminal;
    }

    /**
     * ORMLite needs a no-argument constructor to build entities when reading rows.
     */
    public ParkEntity() {
    }
}
