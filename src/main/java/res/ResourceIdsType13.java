/*
 * Holds type 0x13 identifiers as static int fields on an abstract class, read by class name. The
 * base 0x7F130000 is 2131951616, and each field adds the low 16 bits of its name. The fields are
 * not final, so the compiler does not inline them and a reassignment is visible to later readers.
 */
package res;

// Resource identifiers of resource type 0x13.
public abstract class ResourceIdsType13 {
 /**
  * 0x01CA is 458, and 2131951616 plus 458 gives 2131952074. The first group ascends in order from
  * here.
  */
 public static int ID_7F1301CA = 2131952074;
 public static int ID_7F1301CD = 2131952077;
 public static int ID_7F1301DE = 2131952094;
 public static int ID_7F1301E1 = 2131952097;
 public static int ID_7F1301E2 = 2131952098;
 public static int ID_7F1301E3 = 2131952099;
 public static int ID_7F1301EE = 2131952110;
 public static int ID_7F1301F6 = 2131952118;
 public static int ID_7F1301F8 = 2131952120;
 public static int ID_7F1301F9 = 2131952121;
 public static int ID_7F1301FA = 2131952122;
 public static int ID_7F1301FC = 2131952124;
 public static int ID_7F1301FD = 2131952125;
 public static int ID_7F1301FE = 2131952126;
 public static int ID_7F130201 = 2131952129;
 public static int ID_7F130202 = 2131952130;
 public static int ID_7F130204 = 2131952132;
 public static int ID_7F13020A = 2131952138;
 public static int ID_7F13021A = 2131952154;
 public static int ID_7F13021D = 2131952157;
 public static int ID_7F13021E = 2131952158;
 public static int ID_7F130221 = 2131952161;
 public static int ID_7F130226 = 2131952166;
 public static int ID_7F13022F = 2131952175;
 public static int ID_7F130283 = 2131952259;
 public static int ID_7F130284 = 2131952260;

 /**
  * Two runs alternate in this group: a low run starting at 0x0022 (34, giving 2131951650) and a
  * high run continuing from 0x0285. The fields are reached by name, so the interleaving does not
  * change any value.
  */
 public static int ID_7F130022 = 2131951650;
 public static int ID_7F130285 = 2131952261;
 public static int ID_7F130023 = 2131951651;
 public static int ID_7F13028E = 2131952270;
 public static int ID_7F130024 = 2131951652;
 public static int ID_7F1302AD = 2131952301;
 public static int ID_7F130025 = 2131951653;
 public static int ID_7F1302B2 = 2131952306;
 public static int ID_7F130026 = 2131951654;
 public static int ID_7F1302B3 = 2131952307;
 public static int ID_7F130062 = 2131951714;
 public static int ID_7F1302B8 = 2131952312;
 public static int ID_7F13007B = 2131951739;
 public static int ID_7F1302BD = 2131952317;
 public static int ID_7F13007C = 2131951740;
 public static int ID_7F1302BE = 2131952318;
 public static int ID_7F1300DA = 2131951834;
 public static int ID_7F1302BF = 2131952319;
 public static int ID_7F1300DB = 2131951835;
 public static int ID_7F1302C0 = 2131952320;
 public static int ID_7F1300DD = 2131951837;
 public static int ID_7F1302C1 = 2131952321;
 public static int ID_7F13010A = 2131951882;
 public static int ID_7F1302C2 = 2131952322;
 public static int ID_7F13010B = 2131951883;
 public static int ID_7F1302C3 = 2131952323;
 public static int ID_7F13010C = 2131951884;
 public static int ID_7F1302C5 = 2131952325;
 public static int ID_7F130118 = 2131951896;
 public static int ID_7F1302C6 = 2131952326;
 public static int ID_7F130121 = 2131951905;
 public static int ID_7F1302C7 = 2131952327;
 public static int ID_7F130127 = 2131951911;
 /**
  * The high run ends at 0x02C7 (711, giving 2131952327). From here only the low run remains,
  * climbing toward 0x01C7.
  */
 public static int ID_7F13013D = 2131951933;
 public static int ID_7F13013E = 2131951934;
 public static int ID_7F130145 = 2131951941;
 public static int ID_7F130175 = 2131951989;
 public static int ID_7F130176 = 2131951990;
 public static int ID_7F1301B9 = 2131952057;
 public static int ID_7F1301BF = 2131952063;
 public static int ID_7F1301C4 = 2131952068;
 public static int ID_7F1301C7 = 2131952071;

 }
