/*
 * Holds identifiers of type 0x0A as static int fields on an abstract class, so code reads them
 * through the class name and never needs an instance. Each value written in hex matches the suffix
 * of its name. The type's base is 0x7F0A0000, which is 2131361792, and the low 16 bits are added
 * to it. A blank line splits the fields into two blocks. Within each block the rows cycle through
 * several ascending runs, so the declaration order is not numeric order.
 */
package res;

// Resource identifiers of resource type 0x0A.
public abstract class ResourceIdsType0A {
 /**
  * Worked example: 0x00D4 is 212, and 2131361792 plus 212 gives 2131362004.
  */
 public static int ID_7F0A00D4 = 2131362004;
 public static int ID_7F0A0157 = 2131362135;
 public static int ID_7F0A0279 = 2131362425;
 public static int ID_7F0A0395 = 2131362709;
 public static int ID_7F0A047E = 2131362942;
 /**
  * For 0x04D6: 4 × 256 + 214 = 1238, and 2131361792 plus 1238 gives 2131363030. This row closes
  * the first group of six, one field from each of six ascending runs.
  */
 public static int ID_7F0A04D6 = 2131363030;
 /**
  * From here each group of six lines takes the next entry from the same six runs in turn: 0x00D5
  * follows 0x00D4 and 0x015C follows 0x0157. The low halves in a run can skip numbers, as 0x0157
  * to 0x015C does, so identifiers cannot be enumerated by stepping one at a time.
  */
 public static int ID_7F0A00D5 = 2131362005;
 public static int ID_7F0A015C = 2131362140;
 public static int ID_7F0A027A = 2131362426;
 public static int ID_7F0A0396 = 2131362710;
 public static int ID_7F0A047F = 2131362943;
 public static int ID_7F0A04DE = 2131363038;
 public static int ID_7F0A00D6 = 2131362006;
 public static int ID_7F0A015D = 2131362141;
 public static int ID_7F0A027B = 2131362427;
 public static int ID_7F0A039D = 2131362717;
 public static int ID_7F0A0480 = 2131362944;
 public static int ID_7F0A04E3 = 2131363043;
 public static int ID_7F0A00DC = 2131362012;
 public static int ID_7F0A015E = 2131362142;
 public static int ID_7F0A027C = 2131362428;
 public static int ID_7F0A039E = 2131362718;
 public static int ID_7F0A0481 = 2131362945;
 public static int ID_7F0A04E4 = 2131363044;
 public static int ID_7F0A00DD = 2131362013;
 public static int ID_7F0A015F = 2131362143;
 public static int ID_7F0A027D = 2131362429;
 public static int ID_7F0A03A6 = 2131362726;
 public static int ID_7F0A0482 = 2131362946;
 public static int ID_7F0A04EB = 2131363051;
 public static int ID_7F0A00E2 = 2131362018;
 public static int ID_7F0A0163 = 2131362147;
 public static int ID_7F0A0281 = 2131362433;
 public static int ID_7F0A03AA = 2131362730;
 public static int ID_7F0A0483 = 2131362947;
 public static int ID_7F0A04EC = 2131363052;
 public static int ID_7F0A00E3 = 2131362019;
 public static int ID_7F0A0165 = 2131362149;
 public static int ID_7F0A0282 = 2131362434;
 public static int ID_7F0A03AD = 2131362733;
 public static int ID_7F0A0484 = 2131362948;
 public static int ID_7F0A04ED = 2131363053;
 public static int ID_7F0A00E4 = 2131362020;
 public static int ID_7F0A0169 = 2131362153;
 public static int ID_7F0A0284 = 2131362436;
 public static int ID_7F0A03B0 = 2131362736;
 public static int ID_7F0A0485 = 2131362949;
 public static int ID_7F0A04EE = 2131363054;
 public static int ID_7F0A00E6 = 2131362022;
 public static int ID_7F0A016B = 2131362155;
 public static int ID_7F0A0285 = 2131362437;
 public static int ID_7F0A03B3 = 2131362739;
 public static int ID_7F0A0489 = 2131362953;
 public static int ID_7F0A04EF = 2131363055;
 public static int ID_7F0A00E7 = 2131362023;
 public static int ID_7F0A016C = 2131362156;
 public static int ID_7F0A028A = 2131362442;
 /**
  * The fourth run jumps here from 0x03B3 to 0x03DA. Any value in between belongs to no field of
  * this class.
  */
 public static int ID_7F0A03DA = 2131362778;
 public static int ID_7F0A048A = 2131362954;
 public static int ID_7F0A04F0 = 2131363056;
 public static int ID_7F0A00F4 = 2131362036;
 public static int ID_7F0A016D = 2131362157;
 public static int ID_7F0A028D = 2131362445;
 public static int ID_7F0A03DB = 2131362779;
 public static int ID_7F0A048B = 2131362955;
 public static int ID_7F0A04F1 = 2131363057;
 public static int ID_7F0A00F5 = 2131362037;
 public static int ID_7F0A0170 = 2131362160;
 public static int ID_7F0A028E = 2131362446;
 public static int ID_7F0A03E7 = 2131362791;
 public static int ID_7F0A048C = 2131362956;
 public static int ID_7F0A04F2 = 2131363058;
 public static int ID_7F0A00F6 = 2131362038;
 public static int ID_7F0A0171 = 2131362161;
 public static int ID_7F0A0290 = 2131362448;
 public static int ID_7F0A03F0 = 2131362800;
 public static int ID_7F0A048D = 2131362957;
 public static int ID_7F0A04F3 = 2131363059;
 public static int ID_7F0A00F7 = 2131362039;
 public static int ID_7F0A0172 = 2131362162;
 public static int ID_7F0A0291 = 2131362449;
 public static int ID_7F0A03F1 = 2131362801;
 public static int ID_7F0A048E = 2131362958;
 public static int ID_7F0A04F4 = 2131363060;
 public static int ID_7F0A00F8 = 2131362040;
 public static int ID_7F0A0179 = 2131362169;
 public static int ID_7F0A0292 = 2131362450;
 public static int ID_7F0A03F2 = 2131362802;
 public static int ID_7F0A048F = 2131362959;
 public static int ID_7F0A04F5 = 2131363061;
 public static int ID_7F0A00F9 = 2131362041;
 public static int ID_7F0A017A = 2131362170;
 public static int ID_7F0A0295 = 2131362453;
 public static int ID_7F0A03F3 = 2131362803;
 public static int ID_7F0A0491 = 2131362961;
 public static int ID_7F0A04F6 = 2131363062;
 public static int ID_7F0A00FA = 2131362042;
 public static int ID_7F0A017B = 2131362171;
 public static int ID_7F0A0296 = 2131362454;
 public static int ID_7F0A03F4 = 2131362804;
 public static int ID_7F0A0492 = 2131362962;
 public static int ID_7F0A04F7 = 2131363063;
 public static int ID_7F0A00FB = 2131362043;
 public static int ID_7F0A017C = 2131362172;
 public static int ID_7F0A0297 = 2131362455;
 public static int ID_7F0A03F5 = 2131362805;
 public static int ID_7F0A0494 = 2131362964;
 public static int ID_7F0A04F8 = 2131363064;
 public static int ID_7F0A00FF = 2131362047;
 public static int ID_7F0A017D = 2131362173;
 public static int ID_7F0A0298 = 2131362456;
 public static int ID_7F0A03F6 = 2131362806;
 public static int ID_7F0A0497 = 2131362967;
 public static int ID_7F0A04FB = 2131363067;
 /**
  * These fields are not final, so they are not compile-time constants. A switch statement cannot
  * use them as case labels, and a write to one of them changes the value every later reader sees.
  */
 public static int ID_7F0A0100 = 2131362048;
 public static int ID_7F0A017E = 2131362174;
 public static int ID_7F0A0299 = 2131362457;
 public static int ID_7F0A03F7 = 2131362807;
 public static int ID_7F0A0498 = 2131362968;
 public static int ID_7F0A04FC = 2131363068;
 public static int ID_7F0A0101 = 2131362049;
 public static int ID_7F0A017F = 2131362175;
 public static int ID_7F0A029A = 2131362458;
 public static int ID_7F0A03FB = 2131362811;
 public static int ID_7F0A0499 = 2131362969;
 public static int ID_7F0A04FD = 2131363069;
 public static int ID_7F0A0102 = 2131362050;
 public static int ID_7F0A0187 = 2131362183;
 public static int ID_7F0A029B = 2131362459;
 public static int ID_7F0A041C = 2131362844;
 public static int ID_7F0A049E = 2131362974;
 public static int ID_7F0A04FE = 2131363070;
 public static int ID_7F0A0103 = 2131362051;
 public static int ID_7F0A01A9 = 2131362217;
 public static int ID_7F0A029C = 2131362460;
 public static int ID_7F0A041F = 2131362847;
 public static int ID_7F0A049F = 2131362975;
 public static int ID_7F0A04FF = 2131363071;
 public static int ID_7F0A0104 = 2131362052;
 public static int ID_7F0A01AA = 2131362218;
 public static int ID_7F0A029F = 2131362463;
 public static int ID_7F0A0439 = 2131362873;
 public static int ID_7F0A04A0 = 2131362976;
 public static int ID_7F0A0500 = 2131363072;
 public static int ID_7F0A0110 = 2131362064;
 public static int ID_7F0A01AF = 2131362223;
 public static int ID_7F0A02B7 = 2131362487;
 public static int ID_7F0A043A = 2131362874;
 public static int ID_7F0A04A1 = 2131362977;
 public static int ID_7F0A0501 = 2131363073;
 public static int ID_7F0A0111 = 2131362065;
 public static int ID_7F0A01B1 = 2131362225;
 public static int ID_7F0A02B8 = 2131362488;
 public static int ID_7F0A043B = 2131362875;
 public static int ID_7F0A04A2 = 2131362978;
 /**
  * This is the last row of the first block. 0x0502 is 1282, so the value is 2131363074, and the
  * second block's seventh run picks up at 0x0503.
  */
 public static int ID_7F0A0502 = 2131363074;

 /**
  * The second block holds the lowest value in the class: 0x000E is 14, which gives 2131361806.
  * Rows here take seven fields, one from each of seven ascending runs.
  */
 public static int ID_7F0A000E = 2131361806;
 public static int ID_7F0A011A = 2131362074;
 public static int ID_7F0A01EB = 2131362283;
 public static int ID_7F0A02BA = 2131362490;
 public static int ID_7F0A043C = 2131362876;
 public static int ID_7F0A04A3 = 2131362979;
 /**
  * 0x0503 continues directly from 0x0502 at the end of the first block: 2131361792 plus 1283 gives
  * 2131363075.
  */
 public static int ID_7F0A0503 = 2131363075;
 public static int ID_7F0A004B = 2131361867;
 public static int ID_7F0A011F = 2131362079;
 public static int ID_7F0A01EC = 2131362284;
 public static int ID_7F0A02C6 = 2131362502;
 public static int ID_7F0A043D = 2131362877;
 public static int ID_7F0A04A4 = 2131362980;
 public static int ID_7F0A0504 = 2131363076;
 public static int ID_7F0A004C = 2131361868;
 public static int ID_7F0A0120 = 2131362080;
 public static int ID_7F0A01ED = 2131362285;
 public static int ID_7F0A02D2 = 2131362514;
 public static int ID_7F0A043E = 2131362878;
 public static int ID_7F0A04A5 = 2131362981;
 public static int ID_7F0A0505 = 2131363077;
 public static int ID_7F0A004D = 2131361869;
 public static int ID_7F0A0121 = 2131362081;
 public static int ID_7F0A01EE = 2131362286;
 public static int ID_7F0A02D7 = 2131362519;
 public static int ID_7F0A044E = 2131362894;
 public static int ID_7F0A04A6 = 2131362982;
 public static int ID_7F0A0506 = 2131363078;
 public static int ID_7F0A0050 = 2131361872;
 public static int ID_7F0A0122 = 2131362082;
 public static int ID_7F0A022D = 2131362349;
 public static int ID_7F0A02D8 = 2131362520;
 public static int ID_7F0A044F = 2131362895;
 public static int ID_7F0A04A7 = 2131362983;
 public static int ID_7F0A0507 = 2131363079;
 public static int ID_7F0A0051 = 2131361873;
 public static int ID_7F0A0128 = 2131362088;
 public static int ID_7F0A0230 = 2131362352;
 public static int ID_7F0A02D9 = 2131362521;
 public static int ID_7F0A0450 = 2131362896;
 public static int ID_7F0A04A8 = 2131362984;
 public static int ID_7F0A0508 = 2131363080;
 public static int ID_7F0A0053 = 2131361875;
 public static int ID_7F0A0129 = 2131362089;
 public static int ID_7F0A0255 = 2131362389;
 public static int ID_7F0A02DA = 2131362522;
 public static int ID_7F0A0451 = 2131362897;
 public static int ID_7F0A04A9 = 2131362985;
 public static int ID_7F0A050B = 2131363083;
 public static int ID_7F0A008C = 2131361932;
 public static int ID_7F0A012A = 2131362090;
 public static int ID_7F0A0256 = 2131362390;
 public static int ID_7F0A02DF = 2131362527;
 public static int ID_7F0A0452 = 2131362898;
 public static int ID_7F0A04AA = 2131362986;
 public static int ID_7F0A050E = 2131363086;
 public static int ID_7F0A00A2 = 2131361954;
 public static int ID_7F0A012B = 2131362091;
 public static int ID_7F0A025B = 2131362395;
 public static int ID_7F0A02E0 = 2131362528;
 public static int ID_7F0A0453 = 2131362899;
 public static int ID_7F0A04AB = 2131362987;
 /**
  * The seventh run skips from 0x050E to 0x052C (1324), so the value is 2131363116.
  */
 public static int ID_7F0A052C = 2131363116;
 public static int ID_7F0A00AD = 2131361965;
 public static int ID_7F0A012C = 2131362092;
 public static int ID_7F0A0260 = 2131362400;
 public static int ID_7F0A02E7 = 2131362535;
 public static int ID_7F0A0454 = 2131362900;
 public static int ID_7F0A04AD = 2131362989;
 public static int ID_7F0A0538 = 2131363128;
 public static int ID_7F0A00AE = 2131361966;
 public static int ID_7F0A012F = 2131362095;
 public static int ID_7F0A0261 = 2131362401;
 public static int ID_7F0A02E8 = 2131362536;
 public static int ID_7F0A046C = 2131362924;
 public static int ID_7F0A04AF = 2131362991;
 public static int ID_7F0A0545 = 2131363141;
 public static int ID_7F0A00AF = 2131361967;
 public static int ID_7F0A0130 = 2131362096;
 public static int ID_7F0A0262 = 2131362402;
 public static int ID_7F0A032E = 2131362606;
 public static int ID_7F0A046D = 2131362925;
 public static int ID_7F0A04B0 = 2131362992;
 public static int ID_7F0A0546 = 2131363142;
 public static int ID_7F0A00B0 = 2131361968;
 public static int ID_7F0A0131 = 2131362097;
 public static int ID_7F0A0263 = 2131362403;
 public static int ID_7F0A033F = 2131362623;
 public static int ID_7F0A046E = 2131362926;
 public static int ID_7F0A04B1 = 2131362993;
 public static int ID_7F0A0547 = 2131363143;
 public static int ID_7F0A00B1 = 2131361969;
 public static int ID_7F0A0136 = 2131362102;
 public static int ID_7F0A0264 = 2131362404;
 public static int ID_7F0A0366 = 2131362662;
 public static int ID_7F0A046F = 2131362927;
 public static int ID_7F0A04B2 = 2131362994;
 public static int ID_7F0A0548 = 2131363144;
 public static int ID_7F0A00B2 = 2131361970;
 public static int ID_7F0A013B = 2131362107;
 public static int ID_7F0A0265 = 2131362405;
 public static int ID_7F0A0367 = 2131362663;
 public static int ID_7F0A0470 = 2131362928;
 public static int ID_7F0A04B3 = 2131362995;
 public static int ID_7F0A0549 = 2131363145;
 public static int ID_7F0A00B9 = 2131361977;
 public static int ID_7F0A0143 = 2131362115;
 public static int ID_7F0A0269 = 2131362409;
 public static int ID_7F0A0368 = 2131362664;
 public static int ID_7F0A0471 = 2131362929;
 public static int ID_7F0A04B4 = 2131362996;
 public static int ID_7F0A054A = 2131363146;
 public static int ID_7F0A00BF = 2131361983;
 public static int ID_7F0A0144 = 2131362116;
 public static int ID_7F0A026A = 2131362410;
 public static int ID_7F0A036A = 2131362666;
 public static int ID_7F0A0474 = 2131362932;
 public static int ID_7F0A04B5 = 2131362997;
 /**
  * 0x0551 and 0x0552 are the last entries of the seventh run. 0x0552 is 1362, giving 2131363154,
  * the highest value in the class.
  */
 public static int ID_7F0A0551 = 2131363153;
 public static int ID_7F0A00C0 = 2131361984;
 public static int ID_7F0A0145 = 2131362117;
 public static int ID_7F0A026B = 2131362411;
 public static int ID_7F0A036B = 2131362667;
 public static int ID_7F0A0475 = 2131362933;
 public static int ID_7F0A04B6 = 2131362998;
 public static int ID_7F0A0552 = 2131363154;
 /**
  * With the seventh run used up, rows from here hold six fields instead of seven.
  */
 public static int ID_7F0A00C1 = 2131361985;
 public static int ID_7F0A014B = 2131362123;
 public static int ID_7F0A026C = 2131362412;
 public static int ID_7F0A036C = 2131362668;
 public static int ID_7F0A0476 = 2131362934;
 public static int ID_7F0A04BA = 2131363002;
 public static int ID_7F0A00C2 = 2131361986;
 public static int ID_7F0A014D = 2131362125;
 public static int ID_7F0A0271 = 2131362417;
 public static int ID_7F0A0381 = 2131362689;
 public static int ID_7F0A0477 = 2131362935;
 public static int ID_7F0A04BC = 2131363004;
 public static int ID_7F0A00CB = 2131361995;
 public static int ID_7F0A0150 = 2131362128;
 public static int ID_7F0A0272 = 2131362418;
 public static int ID_7F0A0383 = 2131362691;
 public static int ID_7F0A0478 = 2131362936;
 public static int ID_7F0A04C1 = 2131363009;
 public static int ID_7F0A00CE = 2131361998;
 public static int ID_7F0A0151 = 2131362129;
 public static int ID_7F0A0273 = 2131362419;
 public static int ID_7F0A0384 = 2131362692;
 public static int ID_7F0A0479 = 2131362937;
 public static int ID_7F0A04C3 = 2131363011;
 public static int ID_7F0A00CF = 2131361999;
 public static int ID_7F0A0153 = 2131362131;
 public static int ID_7F0A0275 = 2131362421;
 public static int ID_7F0A0385 = 2131362693;
 public static int ID_7F0A047A = 2131362938;
 public static int ID_7F0A04C5 = 2131363013;
 public static int ID_7F0A00D0 = 2131362000;
 public static int ID_7F0A0154 = 2131362132;
 public static int ID_7F0A0276 = 2131362422;
 public static int ID_7F0A038A = 2131362698;
 public static int ID_7F0A047B = 2131362939;
 public static int ID_7F0A04CD = 2131363021;
 public static int ID_7F0A00D2 = 2131362002;
 public static int ID_7F0A0155 = 2131362133;
 public static int ID_7F0A0277 = 2131362423;
 public static int ID_7F0A038B = 2131362699;
 public static int ID_7F0A047C = 2131362940;
 public static int ID_7F0A04CE = 2131363022;
 public static int ID_7F0A00D3 = 2131362003;
 public static int ID_7F0A0156 = 2131362134;
 public static int ID_7F0A0278 = 2131362424;
 public static int ID_7F0A0392 = 2131362706;
 public static int ID_7F0A047D = 2131362941;
 /**
  * 0x04D4 gives 2131363028, just under 0x04D6 in the first block. The two blocks overlap in range,
  * so a numeric sort would mix their fields together. Java reflection does not guarantee field
  * order, so code that needs sorted identifiers must sort by value itself.
  */
 public static int ID_7F0A04D4 = 2131363028;

 }
