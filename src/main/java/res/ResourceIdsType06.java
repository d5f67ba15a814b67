/*
 * Holds type 0x06 identifiers as static int fields on an abstract class, read by class name. Each
 * value is the hex in its field's name: 0x7F06004E is 0x7F060000 (2131099648) plus 78, which gives
 * 2131099726.
 */
package res;

// Resource identifiers of resource type 0x06.
public abstract class ResourceIdsType06 {
 public static int ID_7F06004E = 2131099726;
 public static int ID_7F060054 = 2131099732;
 public static int ID_7F0600A6 = 2131099814;
 public static int ID_7F0600AD = 2131099821;
 public static int ID_7F0600B2 = 2131099826;
 public static int ID_7F0600B6 = 2131099830;
 public static int ID_7F0600BB = 2131099835;
 public static int ID_7F060358 = 2131100504;
 public static int ID_7F060359 = 2131100505;
 public static int ID_7F06035A = 2131100506;
 public static int ID_7F06035F = 2131100511;
 public static int ID_7F060361 = 2131100513;
 public static int ID_7F06036B = 2131100523;
 public static int ID_7F06037E = 2131100542;

 }
