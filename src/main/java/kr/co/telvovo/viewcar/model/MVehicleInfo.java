/*
 * Maps one row of the vehicleinfo table onto an ormdroid Entity, with id as the primary key. Three
 * constructors fill in the vehicle's descriptive fields for a new record. None of them sets id or
 * serverid, so both stay 0 until the setters assign them. The other String columns, such as the
 * conversion code, the DB type and versions, and the fuel efficiencies, start as null and are
 * filled in only through their setters or public fields.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "vehicleinfo")
public class MVehicleInfo extends Entity {

    @Column(name = "vehicleinfo_id", primaryKey = true)
    public int id;

    /**
     * This is an int code rather than a name, and toString prints it.
     */
    @Column(name = "vehicletype_code")
    public int typecode;

    @Column(name = "server_id")
    public int serverid;

    @Column(name = "plate_name")
    public String platename;

    /**
     * The field and column names are both spelled manaufacturer, and the getter, setter and
     * constructor parameters use the same spelling.
     */
    @Column(name = "manaufacturer")
    public String manaufacturer;

    @Column(name = "engine_volume")
    public String enginevolume;

    @Column(name = "fuel")
    public String fuel;

    @Column(name = "m_year")
    public String myear;

    /**
     * Both support flags are free-form Strings, and the short constructors default them to "Y".
     */
    @Column(name = "bcmsupport")
    public String bcmsupport;

    @Column(name = "srssupport")
    public String srssupport;

    /**
     * An int flag that every constructor resets to 0.
     */
    @Column(name="selecteced")
    public int selecteced;

    @Column(name = "type_name")
    public String typename;

    @Column(name = "model_name")
    public String modelname;

    @Column(name = "transmission")
    public String transmission;

    /**
     * Upper-case column names like CONV_CODE and DB_type must be matched exactly in raw SQL.
     */
    @Column(name = "CONV_CODE")
    public String convCode;

    @Column(name = "DB_type")
    public String DBtype;

    @Column(name = "list_version")
    public String listVersion;

    @Column(name = "DB_version")
    public String DBversion;

    @Column(name="fuel_efficiency")
    public String FuelEfficiency;

    /**
     * The accessors come before the field they use, which Java allows inside a class body.
     */
    public String getCompoundFuelEfficiency() {
        return compoundFuelEfficiency;
    }

    public void setCompoundFuelEfficiency(String compoundFuelEfficiency) {
        this.compoundFuelEfficiency = compoundFuelEfficiency;
    }

    @Column(name="compound_fuel_efficiency")
    public String compoundFuelEfficiency;

    public String getFuelEfficiency() {
        return FuelEfficiency;
    }

    public void setFuelEfficiency(String fuelEfficiency) {
        // No "this." is needed here because the parameter fuelEfficiency differs in case from the
        // field FuelEfficiency.
        FuelEfficiency = fuelEfficiency;
    }

    public String getDBversion() {
        return DBversion;
    }

    public void setDBversion(String DBversion) {
        this.DBversion = DBversion;
    }

    public String getListVersion() {
        return listVersion;
    }

    public void setListVersion(String listVersion) {
        this.listVersion = listVersion;
    }

    public String getDBtype() {
        return DBtype;
    }

    public void setDBtype(String DBtype) {
        this.DBtype = DBtype;
    }

    public String getConvCode() {
        return convCode;
    }

    public void setConvCode(String convCode) {
        this.convCode = convCode;
    }

    public int getSelecteced() {
        return selecteced;
    }

    public void setSelecteced(int selecteced) {
        this.selecteced = selecteced;
    }

    public String getBcmsupport() {
        return bcmsupport;
    }

    public void setBcmsupport(String bcmsupport) {
        this.bcmsupport = bcmsupport;
    }

    public String getSrssupport() {
        return srssupport;
    }

    public void setSrssupport(String srssupport) {
        this.srssupport = srssupport;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getEnginevolume() {
        return enginevolume;
    }

    public void setEnginevolume(String enginevolume) {
        this.enginevolume = enginevolume;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    /**
     * Once other constructors are declared, Java adds no implicit no-argument one. This
     * constructor is what allows an instance with every field at its default (0 or null).
     */
    public MVehicleInfo() {
    }

    /**
     * The full-description form. It fixes bcmsupport and srssupport to "Y" and selecteced to 0.
     * For example, new MVehicleInfo(3, plate, maker, type, model, year, fuel, volume, gear) stores
     * typecode 3 and both flags as "Y".
     */
    public MVehicleInfo(int vehicletype_code, String plate_name, String manaufacturer, String type_name, String model_name, String m_year, String fuel,String engine_volume, String transmission) {
        this.typecode = vehicletype_code;
        this.platename = plate_name;
        this.manaufacturer = manaufacturer;
        this.typename = type_name;
        this.modelname = model_name;
        this.myear = m_year;
        this.fuel = fuel;
        this.enginevolume = engine_volume;
        this.transmission = transmission;
        this.bcmsupport = "Y";
        this.srssupport = "Y";
        this.selecteced = 0;
    }

    /**
     * Same as the previous constructor, except the two support flags are taken from the caller
     * instead of defaulting to "Y". Passing null leaves those columns empty.
     */
    public MVehicleInfo(int vehicletype_code, String plate_name, String manaufacturer, String type_name, String model_name, String m_year, String fuel,String engine_volume, String transmission, String bcmsupport, String srssupport) {
        this.typecode = vehicletype_code;
        this.platename = plate_name;
        this.manaufacturer = manaufacturer;
        this.typename = type_name;
        this.modelname = model_name;
        this.myear = m_year;
        this.fuel = fuel;
        this.enginevolume = engine_volume;
        this.transmission = transmission;
        this.bcmsupport = bcmsupport;
        this.srssupport = srssupport;
        this.selecteced = 0;
    }

    /**
     * Shorter form. Note the argument order here is engine_volume, fuel_type, m_year, unlike the
     * longer constructors. typename, modelname and transmission stay null.
     */
    public MVehicleInfo(int vehicletype_code, String plate_name, String manaufacturer, String engine_volume, String fuel_type, String m_year) {
        this.typecode = vehicletype_code;
        this.platename = plate_name;
        this.manaufacturer = manaufacturer;
        this.enginevolume = engine_volume;
        this.fuel = fuel_type;
        this.myear = m_year;
        this.bcmsupport = "Y";
        this.srssupport = "Y";
        this.selecteced = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypecode() {
        return typecode;
    }

    public void setTypecode(int typecode) {
        this.typecode = typecode;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getPlatename() {
        return platename;
    }

    public void setPlatename(String platename) {
        this.platename = platename;
    }

    public String getManaufacturer() {
        return manaufacturer;
    }

    public void setManaufacturer(String manaufacturer) {
        this.manaufacturer = manaufacturer;
    }

    public String getMyear() {
        return myear;
    }

    public void setMyear(String myear) {
        this.myear = myear;
    }

    @Override
    public String toString() {
        // Returns only two spaces followed by the type code, so typecode 3 prints as "  3". Any
        // list or adapter that displays these objects through toString shows just that code.
        return "  " + typecode;
    }
}
