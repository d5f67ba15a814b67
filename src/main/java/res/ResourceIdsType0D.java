/*
 * Holds type 0x0D identifiers as static, non-final int fields on an abstract class. The base
 * 0x7F0D0000 is 2131558400. 0x00EB adds 235 to it, which gives 2131558635.
 */
package res;

// Resource identifiers of resource type 0x0D.
public abstract class ResourceIdsType0D {
 public static int ID_7F0D00EB = 2131558635;

 /**
  * The fields after the blank line run in ascending order from 0x001C (28, giving 2131558428).
  * They all sit below the single field declared above them.
  */
 public static int ID_7F0D001C = 2131558428;
 public static int ID_7F0D001D = 2131558429;
 public static int ID_7F0D001E = 2131558430;
 public static int ID_7F0D0020 = 2131558432;
 public static int ID_7F0D0022 = 2131558434;
 public static int ID_7F0D0032 = 2131558450;
 public static int ID_7F0D0033 = 2131558451;
 public static int ID_7F0D0034 = 2131558452;
 public static int ID_7F0D0040 = 2131558464;
 public static int ID_7F0D0058 = 2131558488;
 public static int ID_7F0D005A = 2131558490;
 public static int ID_7F0D005B = 2131558491;
 public static int ID_7F0D005C = 2131558492;
 public static int ID_7F0D0070 = 2131558512;
 public static int ID_7F0D007C = 2131558524;
 public static int ID_7F0D009F = 2131558559;
 public static int ID_7F0D00C0 = 2131558592;
 public static int ID_7F0D00C1 = 2131558593;
 public static int ID_7F0D00D4 = 2131558612;
 public static int ID_7F0D00D7 = 2131558615;
 public static int ID_7F0D00DB = 2131558619;
 public static int ID_7F0D00DF = 2131558623;
 public static int ID_7F0D00E1 = 2131558625;
 public static int ID_7F0D00E2 = 2131558626;
 public static int ID_7F0D00E3 = 2131558627;
 public static int ID_7F0D00E9 = 2131558633;

 }
