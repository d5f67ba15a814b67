package res;

// Resource identifiers of resource type 0x10.
public abstract class ResourceIdsType10 {
 /**
  * The entry part is zero: 0x7F000000 (2130706432) + 0x100000 (1048576) = 2131755008.
  */
 public static int ID_7F100000 = 2131755008;

 }
