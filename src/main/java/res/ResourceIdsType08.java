/*
 * Holds type 0x08 identifiers as static int fields, read by class name without an instance. The
 * decimal value is the name's hex: 0x7F080126 is 2131230720 plus 294, which gives 2131231014. The
 * fields are not final. They are therefore not constant expressions, so the compiler does not
 * inline them into callers and they cannot serve as switch case labels. A blank line splits the
 * fields into two groups, and each group has its own declaration order.
 */
package res;

// Resource identifiers of resource type 0x08.
public abstract class ResourceIdsType08 {
 public static int ID_7F080126 = 2131231014;
 public static int ID_7F080127 = 2131231015;
 public static int ID_7F080128 = 2131231016;
 public static int ID_7F08012A = 2131231018;
 public static int ID_7F08012B = 2131231019;
 public static int ID_7F08012C = 2131231020;
 public static int ID_7F08012E = 2131231022;
 public static int ID_7F080135 = 2131231029;
 public static int ID_7F080139 = 2131231033;
 public static int ID_7F080143 = 2131231043;
 public static int ID_7F080148 = 2131231048;
 public static int ID_7F080149 = 2131231049;
 public static int ID_7F0801D3 = 2131231187;
 public static int ID_7F080211 = 2131231249;
 public static int ID_7F080212 = 2131231250;
 public static int ID_7F08022E = 2131231278;
 public static int ID_7F08022F = 2131231279;
 public static int ID_7F080230 = 2131231280;
 public static int ID_7F080236 = 2131231286;
 public static int ID_7F080237 = 2131231287;
 public static int ID_7F080238 = 2131231288;
 public static int ID_7F08023A = 2131231290;
 public static int ID_7F08023B = 2131231291;
 public static int ID_7F08023D = 2131231293;
 public static int ID_7F08023E = 2131231294;
 public static int ID_7F08024B = 2131231307;

 /**
  * In this group two runs alternate, 0x7F080107 to 0x7F08010E and 0x7F08024C to 0x7F080260, before
  * the low run continues alone. The fields are looked up by name, so their declaration order has
  * no effect on their values.
  */
 public static int ID_7F080107 = 2131230983;
 public static int ID_7F08024C = 2131231308;
 public static int ID_7F080108 = 2131230984;
 public static int ID_7F08024E = 2131231310;
 public static int ID_7F080109 = 2131230985;
 public static int ID_7F08024F = 2131231311;
 public static int ID_7F08010A = 2131230986;
 public static int ID_7F080250 = 2131231312;
 public static int ID_7F08010B = 2131230987;
 public static int ID_7F080251 = 2131231313;
 public static int ID_7F08010C = 2131230988;
 public static int ID_7F080252 = 2131231314;
 public static int ID_7F08010D = 2131230989;
 public static int ID_7F080253 = 2131231315;
 public static int ID_7F08010E = 2131230990;
 /**
  * This is the highest value in the class: 0x0260 is 608, and 2131230720 plus 608 gives
  * 2131231328.
  */
 public static int ID_7F080260 = 2131231328;
 public static int ID_7F08010F = 2131230991;
 public static int ID_7F080110 = 2131230992;
 public static int ID_7F080111 = 2131230993;
 public static int ID_7F080112 = 2131230994;
 public static int ID_7F080113 = 2131230995;
 public static int ID_7F080114 = 2131230996;
 public static int ID_7F080115 = 2131230997;
 public static int ID_7F080116 = 2131230998;
 public static int ID_7F080117 = 2131230999;
 public static int ID_7F080118 = 2131231000;
 public static int ID_7F080119 = 2131231001;
 public static int ID_7F08011A = 2131231002;
 public static int ID_7F08011B = 2131231003;
 public static int ID_7F08011C = 2131231004;
 public static int ID_7F08011D = 2131231005;
 public static int ID_7F08011E = 2131231006;
 public static int ID_7F080123 = 2131231011;
 public static int ID_7F080124 = 2131231012;

 }
