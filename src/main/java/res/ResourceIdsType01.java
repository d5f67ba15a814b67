package res;

// Resource identifiers of resource type 0x01.
public abstract class ResourceIdsType01 {
 /**
  * The value is the name's hex read as an int: 0x7F000000 + 0x010000 + 0x0E = 2130771982.
  */
 public static int ID_7F01000E = 2130771982;

 }
