/*
 * Maps one row of the videvice table onto an ormdroid Entity. Each public field is bound to the
 * column named in its annotation, and id is the primary key. The getters and setters only read and
 * write those same public fields, so callers can use either.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "videvice")
public class MVIDevice extends Entity {

    @Column(name = "videvice_id", primaryKey = true)
    public int id;

    @Column(name = "vid_name")
    public String vidname;

    @Column(name = "vid_password")
    public String vidPassword;


    /**
     * The Java field is vehicleinfoid but the column is vehicleinfovid, so queries written by hand
     * must use the column name.
     */
    @Column(name="vehicleinfovid")
    public int vehicleinfoid;

    @Column(name="servervidid")
    public int servervidid;

    /**
     * The field is spelled videcode while its column is vidcode.
     */
    @Column(name="vidcode")
    public String videcode;

    @Column(name="vidmac_address")
    public String vidmacaddress;

    /**
     * This is a boxed Integer, unlike the int fields, so it can hold null when the column has no
     * value.
     */
    @Column(name = "need_auth")
    public Integer need_auth;

    public Integer getNeed_auth() {
        return need_auth;
    }

    public void setNeed_auth(Integer need_auth) {
        this.need_auth = need_auth;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVehicleinfoid() {
        return vehicleinfoid;
    }

    public void setVehicleinfoid(int vehicleinfoid) {
        this.vehicleinfoid = vehicleinfoid;
    }

    public String getVidecode() {
        return videcode;
    }

    public void setVidecode(String videcode) {
        this.videcode = videcode;
    }

    public int getServervidid() {
        return servervidid;
    }

    public void setServervidid(int servervidid) {
        this.servervidid = servervidid;
    }

    public String getVidmacaddress() {
        return vidmacaddress;
    }

    public void setVidmacaddress(String vidmacaddress) {
        this.vidmacaddress = vidmacaddress;
    }

    public String getVidname() {
        return vidname;
    }

    public void setVidname(String vidname) {
        this.vidname = vidname;
    }

    public String getVidPassword() {
        return vidPassword;
    }

    public void setVidPassword(String vidPassword) {
        this.vidPassword = vidPassword;
    }
}
