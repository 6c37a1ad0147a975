/*
 * Holds three mutable parameter keys naming team levels at station, town and province scope.
 */
package unnamed;

public class TeamTypeParams {

    /**
     * 站区级
     */
    public static String stationLevel = "Parameter.TeamType.StationLevel";

    /**
     * 镇街级
     */
    public static String townLevel = "Parameter.TeamType.TownLevel";

    /**
     * 省市级
     */
    public static String provinceLevel = "Parameter.TeamType.ProvinceLevel";
 
}
