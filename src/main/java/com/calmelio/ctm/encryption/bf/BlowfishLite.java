/*
 * Encrypts and decrypts text with the 16-round cipher the code calls Blowfish and carries the
 * ciphertext as an uppercase hex string. A hex key is turned into bytes, and blf_Key then
 * blf_Initialize fold it into working P and S arrays copied from the constant tables. Those arrays
 * stay on the instance until the next keying, so a later call with an empty key reuses them.
 * Encoding turns the chars into UTF-8, pads to whole 8-byte blocks with 0xFF, encrypts each block
 * and writes hex; decoding reverses these steps and strips the trailing 0xFF bytes. The "simple
 * key" methods first build a hex key from a fixed prefix plus the caller's text. 32-bit words live
 * in longs as signed values, with helpers for wraparound addition and byte packing.
 */
package com.calmelio.ctm.encryption.bf;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;

@Deprecated
public class BlowfishLite {
	/**
	 * 2^32 as a double, the modulus that uw_WordAdd, longToUnsigned and unsignedToLong use to move
	 * between the signed and unsigned views of a 32-bit word.
	 */
	private static final double OFFSET_4 = 4.294967296E09;
	/**
	 * Largest signed 32-bit value; unsignedToLong leaves values up to this unchanged and shifts
	 * larger ones down by OFFSET_4.
	 */
	private static final long MAXINT_4 = 0x7FFFFFFF;

	/**
	 * Uppercase digits only. Every hex writer here emits these and s_hmHexMap accepts only these,
	 * so hex produced here reads back, but lowercase digits do not.
	 */
	private static final char[] HEXTAB = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Eight chars that createKey puts in front of every caller key, so a derived key is never
	 * shorter than 16 hex digits (8 key bytes).
	 */
	private static final char[] KEYPREF = { 'F', 'V', 'C', 'C', 'T', 'M', 'X', '4' };

	/**
	 * Upper bound on the key bytes blf_Key accepts; createKey's output of at most 56 hex digits
	 * gives only 28 bytes.
	 */
	private static final int MAXKEYLENGTH = 56;
	/**
	 * Rounds per block. The round loops use P[0..15], and P[16] and P[17] are XORed in after the
	 * loop, which is why P has MAXROUNDS + 2 = 18 entries.
	 */
	private static final int MAXROUNDS = 16;
	/**
	 * Bytes per cipher block, two 32-bit halves; plaintext is padded to a multiple of this before
	 * encryption, and ciphertext is decrypted in units of it.
	 */
	public static final int BLOCKSIZE = 8;

	private static final int PBOX_ENTRIES = 18;
	private static final int SBOX_ENTRIES = 256;

	/**
	 * Initial P array with 18 entries. blf_LoadArrays copies it into m_blf_P before the key is
	 * folded in, so this constant itself is never changed; the values are 32-bit words written as
	 * signed numbers.
	 */
	private static final long uaP[] = {608135816L, -2052912941L, 320440878L, 57701188L, -1542899678L, 698298832L,
		137296536L, -330404727L, 1160258022L, 953160567L, -1101764913L, 887688300L, -1062458953L, -914599715L,
		1065670069L, -1253635817L, -1843997223L, -1988494565L};

	/**
	 * First of four 256-entry S tables. blf_LoadArrays copies each into its row of m_blf_S, and
	 * blf_F indexes this row with the top byte of the word.
	 */
	private static final long uaSB1[] = {-785314906L, -1730169428L, 805139163L, -803545161L, -1193168915L,
		1780907670L, -1166241723L, -248741991L, 614570311L, -1282315017L, 134345442L, -2054226922L, 1667834072L,
		1901547113L, -1537671517L, -191677058L, 227898511L, 1921955416L, 1904987480L, -2112533778L, 2069144605L,
		-1034266187L, -1674521287L, 720527379L, -976113629L, 677414384L, -901678824L, -1193592593L, -1904616272L,
		1614419982L, 1822297739L, -1340175810L, -686458943L, -1120842969L, 2024746970L, 1432378464L, -430627341L,
		-1437226092L, 1464375394L, 1676153920L, 1439316330L, 715854006L, -1261675468L, 289532110L, -1588296017L,
		2087905683L, -1276242927L, 1668267050L, 732546397L, 1947742710L, -832815594L, -1685613794L, -1344882125L,
		1814351708L, 2050118529L, 680887927L, 999245976L, 1800124847L, -994056165L, 1713906067L, 1641548236L,
		-81679983L, 1216130144L, 1575780402L, -276538019L, -377129551L, -601480446L, -345695352L, 596196993L,
		-745100091L, 258830323L, -2081144263L, 772490370L, -1534844924L, 1774776394L, -1642095778L, 566650946L,
		-152474470L, 1728879713L, -1412200208L, 1783734482L, -665571480L, -1777359064L, -1420741725L, 1861159788L,
		326777828L, -1170476976L, 2130389656L, -1578015459L, 967770486L, 1724537150L, -2109534584L, -1930525159L,
		1164943284L, 2105845187L, 998989502L, -529566248L, -2050940813L, 1075463327L, 1455516326L, 1322494562L,
		910128902L, 469688178L, 1117454909L, 936433444L, -804646328L, -619713837L, 1240580251L, 122909385L,
		-2137449605L, 634681816L, -152510729L, -469872614L, -1233564613L, -1754472259L, 79693498L, -1045868618L,
		1084186820L, 1583128258L, 426386531L, 1761308591L, 1047286709L, 322548459L, 995290223L, 1845252383L,
		-1691314900L, -863943356L, -1352745719L, -1092366332L, -567063811L, 1712269319L, 422464435L, -1060394921L,
		1170764815L, -771006663L, -1177289765L, 1434042557L, 442511882L, -694091578L, 1076654713L, 1738483198L,
		-81812532L, -1901729288L, -617471240L, 1014306527L, -43947243L, 793779912L, -1392160085L, 842905082L,
		-48003232L, 1395751752L, 1040244610L, -1638115397L, -898659168L, 445077038L, -552113701L, -717051658L,
		679411651L, -1402522938L, -1940957837L, 1767581616L, -1144366904L, -503340195L, -1192226400L, 284835224L,
		-48135240L, 1258075500L, 768725851L, -1705778055L, -1225243291L, -762426948L, 1274779536L, -505548070L,
		-1530167757L, 1660621633L, -823867672L, -283063590L, 913787905L, -797008130L, 737222580L, -1780753843L,
		-1366257256L, -357724559L, 1804850592L, -795946544L, -1345903136L, -1908647121L, -1904896841L, -1879645445L,
		-233690268L, -2004305902L, -1878134756L, 1336762016L, 1754252060L, -774901359L, -1280786003L, 791618072L,
		-1106372745L, -361419266L, -1962795103L, -442446833L, -1250986776L, 413987798L, -829824359L, -1264037920L,
		-49028937L, 2093235073L, -760370983L, 375366246L, -2137688315L, -1815317740L, 555357303L, -424861595L,
		2008414854L, -950779147L, -73583153L, -338841844L, 2067696032L, -700376109L, -1373733303L, 2428461L,
		544322398L, 577241275L, 1471733935L, 610547355L, -267798242L, 1432588573L, 1507829418L, 2025931657L,
		-648391809L, 545086370L, 48609733L, -2094660746L, 1653985193L, 298326376L, 1316178497L, -1287180854L,
		2064951626L, 458293330L, -1705826027L, -703637697L, -1130641692L, 727753846L, -2115603456L, 146436021L,
		1461446943L, -224990101L, 705550613L, -1235000031L, -407242314L, -13368018L, -981117340L, 1404054877L,
		-1449160799L, 146425753L, 1854211946L};

	/**
	 * Copied into m_blf_S[1]; blf_F indexes it with the second-highest byte of the word.
	 */
	private static final long usSB2[] = {1266315497L, -1246549692L, -613086930L, -1004984797L, -1385257296L,
		1235738493L, -1662099272L, -1880247706L, -324367247L, 1771706367L, 1449415276L, -1028546847L, 422970021L,
		1963543593L, -1604775104L, -468174274L, 1062508698L, 1531092325L, 1804592342L, -1711849514L, -1580033017L,
		-269995787L, 1294809318L, -265986623L, 1289560198L, -2072974554L, 1669523910L, 35572830L, 157838143L,
		1052438473L, 1016535060L, 1802137761L, 1753167236L, 1386275462L, -1214491899L, -1437595849L, 1040679964L,
		2145300060L, -1904392980L, 1461121720L, -1338320329L, -263189491L, -266592508L, 33600511L, -1374882534L,
		1018524850L, 629373528L, -603381315L, -779021319L, 2091462646L, -1808644237L, 586499841L, 988145025L,
		935516892L, -927631820L, -1695294041L, -1455136442L, 265290510L, -322386114L, -1535828415L, -499593831L,
		1005194799L, 847297441L, 406762289L, 1314163512L, 1332590856L, 1866599683L, -167115585L, 750260880L,
		613907577L, 1450815602L, -1129346641L, -560302305L, -644675568L, -1282691566L, -590397650L, 1427272223L,
		778793252L, 1343938022L, -1618686585L, 2052605720L, 1946737175L, -1130390852L, -380928628L, -327488454L,
		-612033030L, 1661551462L, -1000029230L, -283371449L, 840292616L, -582796489L, 616741398L, 312560963L,
		711312465L, 1351876610L, 322626781L, 1910503582L, 271666773L, -2119403562L, 1594956187L, 70604529L,
		-677132437L, 1007753275L, 1495573769L, -225450259L, -1745748998L, -1631928532L, 504708206L, -2031925904L,
		-353800271L, -2045878774L, 1514023603L, 1998579484L, 1312622330L, 694541497L, -1712906993L, -2143385130L,
		1382467621L, 776784248L, -1676627094L, -971698502L, -1797068168L, -1510196141L, 503983604L, -218673497L,
		907881277L, 423175695L, 432175456L, 1378068232L, -149744970L, -340918674L, -356311194L, -474200683L,
		-1501837181L, -1317062703L, 26017576L, -1020076561L, -1100195163L, 1700274565L, 1756076034L, -288447217L,
		-617638597L, 720338349L, 1533947780L, 354530856L, 688349552L, -321042571L, 1637815568L, 332179504L,
		-345916010L, 53804574L, -1442618417L, -1250730864L, 1282449977L, -711025141L, -877994476L, -288586052L,
		1617046695L, -1666491221L, -1292663698L, 1686838959L, 431878346L, -1608291911L, 1700445008L, 1080580658L,
		1009431731L, 832498133L, -1071531785L, -1688990951L, -2023776103L, -1778935426L, 1648197032L, -130578278L,
		-1746719369L, 300782431L, 375919233L, 238389289L, -941219882L, -1763778655L, 2019080857L, 1475708069L,
		455242339L, -1685863425L, 448939670L, -843904277L, 1395535956L, -1881585436L, 1841049896L, 1491858159L,
		885456874L, -30872223L, -293847949L, 1565136089L, -396052509L, 1108368660L, 540939232L, 1173283510L,
		-1549095958L, -613658859L, -87339056L, -951913406L, -278217803L, 1699691293L, 1103962373L, -669091426L,
		-2038084153L, -464828566L, 1031889488L, -815619598L, 1535977030L, -58162272L, -1043876189L, 2132092099L,
		1774941330L, 1199868427L, 1452454533L, 157007616L, -1390851939L, 342012276L, 595725824L, 1480756522L,
		206960106L, 497939518L, 591360097L, 863170706L, -1919713727L, -698356495L, 1814182875L, 2094937945L,
		-873565088L, 1082520231L, -831049106L, -1509457788L, 435703966L, -386934699L, 1641649973L, -1452693590L,
		-989067582L, 1510255612L, -2146710820L, -1639679442L, -1018874748L, -36346107L, 236887753L, -613164077L,
		274041037L, 1734335097L, -479771840L, -976997275L, 1899903192L, 1026095262L, -244449504L, 356393447L,
		-1884275382L, -421290197L, -612127241L};

	/**
	 * Copied into m_blf_S[2]; blf_F XORs its entry in rather than adding it.
	 */
	private static final long uaSB3[] = {-381855128L, -1803468553L, -162781668L, -1805047500L, 1091903735L,
		1979897079L, -1124832466L, -727580568L, -737663887L, 857797738L, 1136121015L, 1342202287L, 507115054L,
		-1759230650L, 337727348L, -1081374656L, 1301675037L, -1766485585L, 1895095763L, 1721773893L, -1078195732L,
		62756741L, 2142006736L, 835421444L, -1762973773L, 1442658625L, -635090970L, -1412822374L, 676362277L,
		1392781812L, 170690266L, -373920261L, 1759253602L, -683120384L, 1745797284L, 664899054L, 1329594018L,
		-393761396L, -1249058810L, 2062866102L, -1429332356L, -751345684L, -830954599L, 1080764994L, 553557557L,
		-638351943L, -298199125L, 991055499L, 499776247L, 1265440854L, 648242737L, -354183246L, 980351604L,
		-581221582L, 1749149687L, -898096901L, -83167922L, -654396521L, 1161844396L, -1169648345L, 1431517754L,
		545492359L, -26498633L, -795437749L, 1437099964L, -1592419752L, -861329053L, -1713251533L, -1507177898L,
		1060185593L, 1593081372L, -1876348548L, -34019326L, 69676912L, -2135222948L, 86519011L, -1782508216L,
		-456757982L, 1220612927L, -955283748L, 133810670L, 1090789135L, 1078426020L, 1569222167L, 845107691L,
		-711212847L, -222510705L, 1091646820L, 628848692L, 1613405280L, -537335645L, 526609435L, 236106946L,
		48312990L, -1352249391L, -892239595L, 1797494240L, 859738849L, 992217954L, -289490654L, -2051890674L,
		-424014439L, -562951028L, 765654824L, -804095931L, -1783130883L, 1685915746L, -405998096L, 1414112111L,
		-2021832454L, -1013056217L, -214004450L, 172450625L, -1724973196L, 980381355L, -185008841L, -1475158944L,
		-1578377736L, -1726226100L, -613520627L, -964995824L, 1835478071L, 660984891L, -590288892L, -248967737L,
		-872349789L, -1254551662L, 1762651403L, 1719377915L, -824476260L, -1601057013L, -652910941L, -1156370552L,
		1364962596L, 2073328063L, 1983633131L, 926494387L, -871278215L, -2144935273L, -198299347L, 1749200295L,
		-966120645L, 309677260L, 2016342300L, 1779581495L, -1215147545L, 111262694L, 1274766160L, 443224088L,
		298511866L, 1025883608L, -488520759L, 1145181785L, 168956806L, -653464466L, -710153686L, 1689216846L,
		-628709281L, -1094719096L, 1692713982L, -1648590761L, -252198778L, 1618508792L, 1610833997L, -771914938L,
		-164094032L, 2001055236L, -684262196L, -2092799181L, -266425487L, -1333771897L, 1006657119L, 2006996926L,
		-1108824540L, 1430667929L, -1084739999L, 1314452623L, -220332638L, -193663176L, -2021016126L, 1399257539L,
		-927756684L, -1267338667L, 1190975929L, 2062231137L, -1960976508L, -2073424263L, -1856006686L, 1181637006L,
		548689776L, -1932175983L, -922558900L, -1190417183L, -1149106736L, 296247880L, 1970579870L, -1216407114L,
		-525738999L, 1714227617L, -1003338189L, -396747006L, 166772364L, 1251581989L, 493813264L, 448347421L,
		195405023L, -1584991729L, 677966185L, -591930749L, 1463355134L, -1578971493L, 1338867538L, 1343315457L,
		-1492745222L, -1610435132L, 233230375L, -1694987225L, 2000651841L, -1017099258L, 1638401717L, -266896856L,
		-1057650976L, 6314154L, 819756386L, 300326615L, 590932579L, 1405279636L, -1027467724L, -1144263082L,
		-1866680610L, -335774303L, -833020554L, 1862657033L, 1266418056L, 963775037L, 2089974820L, -2031914401L,
		1917689273L, 448879540L, -744572676L, -313240200L, 150775221L, -667058989L, 1303187396L, 508620638L,
		-1318983944L, -1568336679L, 1817252668L, 1876281319L, 1457606340L, 908771278L, -574175177L, -677760460L,
		-1838972398L, 1729034894L, 1080033504L};

	/**
	 * Copied into m_blf_S[3]; blf_F indexes it with the lowest byte and adds its entry last.
	 */
	private static final long uaSB4[] = {976866871L, -738527793L, -1413318857L, 1522871579L, 1555064734L,
		1336096578L, -746444992L, -1715692610L, -720269667L, -1089506539L, -701686658L, -956251013L, -1215554709L,
		564236357L, -1301368386L, 1781952180L, 1464380207L, -1131123079L, -962365742L, 1699332808L, 1393555694L,
		1183702653L, -713881059L, 1288719814L, 691649499L, -1447410096L, -1399511320L, -1101077756L, -1577396752L,
		1781354906L, 1676643554L, -1702433246L, -1064713544L, 1126444790L, -1524759638L, -1661808476L, -2084544070L,
		-1679201715L, -1880812208L, -1167828010L, 673620729L, -1489356063L, 1269405062L, -279616791L, -953159725L,
		-145557542L, 1057255273L, 2012875353L, -2132498155L, -2018474495L, -1693849939L, 993977747L, -376373926L,
		-1640704105L, 753973209L, 36408145L, -1764381638L, 25011837L, -774947114L, 2088578344L, 530523599L,
		-1376601957L, 1524020338L, 1518925132L, -534139791L, -535190042L, 1202760957L, -309069157L, -388774771L,
		674977740L, -120232407L, 2031300136L, 2019492241L, -311074731L, -141160892L, -472686964L, 352677332L,
		-1997247046L, 60907813L, 90501309L, -1007968747L, 1016092578L, -1759044884L, -1455814870L, 457141659L,
		509813237L, -174299397L, 652014361L, 1966332200L, -1319764491L, 55981186L, -1967506245L, 676427537L,
		-1039476232L, -1412673177L, -861040033L, 1307055953L, 942726286L, 933058658L, -1826555503L, -361066302L,
		-79791154L, 1361170020L, 2001714738L, -1464409218L, -1020707514L, 1222529897L, 1679025792L, -1565652976L,
		-580013532L, 1770335741L, 151462246L, -1281735158L, 1682292957L, 1483529935L, 471910574L, 1539241949L,
		458788160L, -858652289L, 1807016891L, -576558466L, 978976581L, 1043663428L, -1129001515L, 1927990952L,
		-94075717L, -1922690386L, -1086558393L, -761535389L, 1412390302L, -1362987237L, -162634896L, 1947078029L,
		-413461673L, -126740879L, -1353482915L, 1077988104L, 1320477388L, 886195818L, 18198404L, -508558296L,
		-1785185763L, 112762804L, -831610808L, 1866414978L, 891333506L, 18488651L, 661792760L, 1628790961L,
		-409780260L, -1153795797L, 876946877L, -1601685023L, 1372485963L, 791857591L, -1608533303L, -534984578L,
		-1127755274L, -822013501L, -1578587449L, 445679433L, -732971622L, -790962485L, -720709064L, 54117162L,
		-963561881L, -1913048708L, -525259953L, -140617289L, 1140177722L, -220915201L, 668550556L, -1080614356L,
		367459370L, 261225585L, -1684794075L, -85617823L, -826893077L, -1029151655L, 314222801L, -1228863650L,
		-486184436L, 282218597L, -888953790L, -521376242L, 379116347L, 1285071038L, 846784868L, -1625320142L,
		-523005217L, -744475605L, -1989021154L, 453669953L, 1268987020L, -977374944L, -1015663912L, -550133875L,
		-1684459730L, -435458233L, 266596637L, -447948204L, 517658769L, -832407089L, -851542417L, 370717030L,
		-47440635L, -2070949179L, -151313767L, -182193321L, -1506642397L, -1817692879L, 1456262402L, -1393524382L,
		1517677493L, 1846949527L, -1999473716L, -560569710L, -2118563376L, 1280348187L, 1908823572L, -423180355L,
		846861322L, 1172426758L, -1007518822L, -911584259L, 1655181056L, -1155153950L, 901632758L, 1897031941L,
		-1308360158L, -1228157060L, -847864789L, 1393639104L, 373351379L, 950779232L, 625454576L, -1170726756L,
		-146354570L, 2007998917L, 544563296L, -2050228658L, -1964470824L, 2058025392L, 1291430526L, 424198748L,
		50039436L, 29584100L, -689184263L, -1865090967L, -1503863136L, 1057563949L, -1039604065L, -1219600078L,
		-831004069L, 1469046755L, 985887462L};

	/**
	 * Read-only after the static block: it maps each one-character string from HEXTAB to 0..15. A
	 * lookup of any other character returns null, and unboxing that into an int throws
	 * NullPointerException in the hex readers.
	 */
	private static HashMap<String, Integer> s_hmHexMap = null;

	/* local */
	private long[] m_blf_P = null;
	/**
	 * Working key schedule of 18 P words and 4 x 256 S words, rebuilt from the constant tables on
	 * every successful blf_Key. Every encrypt and decrypt on this instance reads it, so results
	 * depend on the most recent key set on the instance.
	 */
	private long[][] m_blf_S = null;
	/**
	 * Becomes true after the first successful keying. Encode and decode calls with a null or empty
	 * key go ahead only when it is true, reusing whatever schedule is then loaded.
	 */
	private boolean m_bKeyed = false;

	static {
		s_hmHexMap = new HashMap<String, Integer>(20);
		// init binary map from char to binary representation
		for (int i = 0; i < 16; i++) {
			// Keys are one-character strings rather than chars because the readers look digits up
			// through substring or String.valueOf.
			s_hmHexMap.put(String.valueOf(HEXTAB[i]), i);
		}
	}

	/**
	 * Only allocates the schedule arrays and loads nothing. The instance stays unkeyed, so encode
	 * or decode with an empty key returns null until a key is supplied.
	 */
	public BlowfishLite() {
		m_blf_P = new long[18];
		m_blf_S = new long[4][256];
	}

	// Copy the initial P and S box tables into the
	// working arrays.
	//
	private void blf_LoadArrays() {
		// Runs at the start of every keying, so a new key starts from the constant tables and not
		// from the previous key's schedule; arraycopy copies the long values, leaving the static
		// tables untouched.
		System.arraycopy(BlowfishLite.uaP, 0, m_blf_P, 0, 18);
		System.arraycopy(BlowfishLite.uaSB1, 0, m_blf_S[0], 0, 256);
		System.arraycopy(BlowfishLite.usSB2, 0, m_blf_S[1], 0, 256);
		System.arraycopy(BlowfishLite.uaSB3, 0, m_blf_S[2], 0, 256);
		System.arraycopy(BlowfishLite.uaSB4, 0, m_blf_S[3], 0, 256);
	}

	//The F function of Blowfish: splits the word into four bytes
	//and combines the matching S box entries.
	private int blf_F(long x) {
		// Splits x into bytes, from a (bits 24-31) down to d (bits 0-7); the mask-then-divide
		// steps act as unsigned shifts. For x = 0x12345678 this gives a = 0x12, b = 0x34, c =
		// 0x56, d = 0x78. For a negative x such as -1, the masked value -16777216 divides exactly
		// to -1, and & 0xff turns that into 255.
		int a = (int) (((((x & (~0xffffffL))) / 0x1000000) & 0xff) & 0xff);
		int b = (int) ((((x & 0xff0000L) / 0x10000) & 0xff) & 0xff);
		int c = (int) ((((x & 0xff00L) / 0x100) & 0xff) & 0xff);
		int d = (int) (((x & 0xffL) & 0xff) & 0xff);

		int y = 0;
		// Computes ((S0[a] + S1[b]) XOR S2[c]) + S3[d], with each addition taken modulo 2^32 by
		// uw_WordAdd. The int casts keep a signed 32-bit word, which sign-extends when it is XORed
		// into a long half.
		y = (int) uw_WordAdd(m_blf_S[0][a], m_blf_S[1][b]);
		y ^= m_blf_S[2][c];
		y = (int) uw_WordAdd(y, m_blf_S[3][d]);

		return y;
	}

	// This function decrypts the given data with standard Blowfish
	// and the contents of the P and S arrays. Data must
	// be on 8-byte boundary.
	//
	private long[] blf_DecipherBlock(long xL, long xR) {
		// Inverse of the rounds in blf_EncryptBytes: the loop applies P[17] down to P[2], then
		// P[1] and P[0] follow, so a block encrypted under the same schedule comes back unchanged.
		// Returns the left and right halves as a two-element array.
		long temp = 0; // Hold swapped words
		long lRet[] = new long[2];

		int i = 0;
		for (i = (MAXROUNDS + 1); i >= 2; i--) {
			xL ^= m_blf_P[i];
			xR ^= blf_F(xL);

			temp = xL;
			xL = xR;
			xR = temp;
		}

		// Undoes the swap made by the last loop pass, matching the extra swap in the encrypt path;
		// without it the halves would come out exchanged.
		temp = xL;
		xL = xR;
		xR = temp;
		
		// P[1] goes to the right half and P[0] to the left, mirroring how P[16] and P[17] are
		// applied when encrypting.
		xR ^= m_blf_P[1];
		xL ^= m_blf_P[0];

		lRet[0] = xL;
		lRet[1] = xR;
		return lRet;
	}

	// This function initializes the P and S arrays
	// using Blowfish algorithm with the supplied key.
	//
	private void blf_Initialize(int[] aKey, int nKeyBytes) {
		// Order matters here. The tables are reset first, then key bytes are XORed into P, and
		// only then are P and S re-derived by repeated encryption with the partly built schedule.
		blf_LoadArrays();
		int j = 0;

		// Fold key to fully encrypt P array
		int i;
		for (i = 0; i <= (MAXROUNDS + 1); i++) {
			int wData = 0;
			for (int k = 0; k <= 3; k++) {
				// Builds one 32-bit word from four key bytes, first byte highest, cycling through
				// the key. With 3 key bytes k0 k1 k2, P[0] gets k0k1k2k0 and P[1] gets k1k2k0k1.
				// Key values are expected in 0..255, since a larger value ORed in would spill into
				// the higher bytes.
				wData = ((uw_ShiftLeftBy8(wData)) | (aKey[j]));
				// 72 key bytes are consumed in total (18 words x 4), so a 16-byte key is cycled
				// through four and a half times; only the first nKeyBytes entries of aKey are ever
				// read.
				if (++j >= nKeyBytes) {
					j = 0;
				}

			}

			// XOR key into P[ n ]
			m_blf_P[i] = (m_blf_P[i] ^ wData);
		}

		//Encrypt whole PBox and SBoxes, modifying them.
		long xL = 0;
		// xL and xR start at zero and are never reset between the blocks below, so each encryption
		// takes the previous output as its input. The chained results replace entries two words at
		// a time, and later blocks already use the updated entries.
		long xR = 0;
		long temp = 0; // Hold swapped words

		// Loop replaces passing array to function, then reading it back.
		// Works by encrypting entire arrays, then modifying them.

		for (i = 0; i <= (MAXROUNDS + 1); i += 2) {
			// Nine encryptions refill P[0..17]; the inlined round code is the same as in
			// blf_EncryptBytes.
			int k = 0;

			// Blowfish encryption routine incorporated here
			for (k = 0; k < MAXROUNDS; k++) {
				xL ^= m_blf_P[k];
				xR ^= blf_F(xL);

				temp = xL;
				xL = xR;
				xR = temp;
			}

			temp = xL;
			xL = xR;
			xR = temp;

			xR ^= m_blf_P[(MAXROUNDS + 0)];
			xL ^= m_blf_P[(MAXROUNDS + 1)];

			// Alter P array as we go
			m_blf_P[i + 0] = xL;
			m_blf_P[i + 1] = xR;
		}

		// Continues the same chain through all four S rows, 128 encryptions per row filling two
		// entries each, so setting up one key takes 9 + 512 = 521 encryptions.
		for (i = 0; i <= 3; i++) {
			for (j = 0; j <= 0xff; j += 2) {
				int k = 0;

				// Blowfish encryption routine incorporated here

				for (k = 0; k < MAXROUNDS; k++) {
					xL ^= m_blf_P[k];
					xR ^= blf_F(xL);

					temp = xL;
					xL = xR;
					xR = temp;
				}

				temp = xL;
				xL = xR;
				xR = temp;

				xR ^= m_blf_P[(MAXROUNDS + 0)];
				xL ^= m_blf_P[(MAXROUNDS + 1)];

				// Alter S array as we go
				m_blf_S[i][j + 0] = xL;
				m_blf_S[i][j + 1] = xR;
			}
		}
	}

	//This function initializes the Blowfish system. nKeyLen specifies
	//the number of bytes in the supplied key. These bytes are assumed
	//to be in ascending powers, that is the first byte supplied is the
	//highest power byte.

	//This function can handle keys up to MAXKEYLENGTH bytes in length.

	//This function must *ALWAYS* be called at least once before the user
	//attempts to Encrypt/Decrypt data.
	private boolean blf_Key(int[] aKey, int nKeyLen) {
		// Rejects lengths outside 1..MAXKEYLENGTH and a null or empty array, returning false
		// without touching the schedule. An exception during initialization also returns false and
		// leaves m_bKeyed as it was.
		if ((nKeyLen <= 0) || (nKeyLen > MAXKEYLENGTH) || (aKey == null) || (aKey.length <= 0)) {
			return false;
		}
		else {
			try {
				blf_Initialize(aKey, nKeyLen);
				m_bKeyed = true;
			}
			catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	//Encrypts 8-byte data block
	//Data: Array of 8 elements

	private void blf_EncryptBytes(int[] aBytes) {
		// Packs bytes 0-3 big-endian into the left half and bytes 4-7 into the right, each element
		// expected in 0..255. After 16 rounds the halves are unpacked back into the same array, so
		// the block is encrypted in place.
		long xL = uwJoin(aBytes[0],aBytes[1],aBytes[2],aBytes[3]);
		long xR = uwJoin(aBytes[4],aBytes[5],aBytes[6],aBytes[7]);
		long temp = 0; // Hold swapped words

		int k = 0;

		// Blowfish encryption routine incorporated here
		for (k = 0; k < MAXROUNDS; k++) {
			xL ^= m_blf_P[k];
			xR ^= blf_F(xL);
			temp = xL;
			xL = xR;
			xR = temp;
		}

		// The last loop pass swapped the halves; this undoes it before P[16] and P[17] are XORed
		// in.
		temp = xL;
		xL = xR;
		xR = temp;

		xR ^= m_blf_P[MAXROUNDS + 0];
		xL ^= m_blf_P[MAXROUNDS + 1];

		// Unpacks with the same mask-and-divide steps as blf_F, highest byte first, giving values
		// in 0..255.
		aBytes[0] = (int) (((((xL & (~0xffffffL))) / 0x1000000) & 0xff) & 0xff);
		aBytes[1] = (int) ((((xL & 0xff0000L) / 0x10000) & 0xff) & 0xff);
		aBytes[2] = (int) ((((xL & 0xff00L) / 0x100) & 0xff) & 0xff);
		aBytes[3] = (int) (((xL & 0xffL) & 0xff) & 0xff);
		aBytes[4] = (int) (((((xR & (~0xffffffL))) / 0x1000000) & 0xff) & 0xff);
		aBytes[5] = (int) ((((xR & 0xff0000L) / 0x10000) & 0xff) & 0xff);
		aBytes[6] = (int) ((((xR & 0xff00L) / 0x100) & 0xff) & 0xff);
		aBytes[7] = (int) (((xR & 0xffL) & 0xff) & 0xff);
	}

	// Performs the reverse of Encryptbytes
	// Decrypts 8-byte data block
	//
	private void blf_DecryptBytes(int[] aBytes) {
		// Uses the same packing and in-place unpacking as blf_EncryptBytes, with the rounds done
		// by blf_DecipherBlock.
		long wordL = uwJoin(aBytes[0],aBytes[1],aBytes[2],aBytes[3]);
		long wordR = uwJoin(aBytes[4],aBytes[5],aBytes[6],aBytes[7]);

		long[] lRet = blf_DecipherBlock(wordL, wordR);
		aBytes[0] = (int) (((((lRet[0] & (~0xffffffL))) / 0x1000000) & 0xff) & 0xff);
		aBytes[1] = (int) ((((lRet[0] & 0xff0000L) / 0x10000) & 0xff) & 0xff);
		aBytes[2] = (int) ((((lRet[0] & 0xff00L) / 0x100) & 0xff) & 0xff);
		aBytes[3] = (int) (((lRet[0] & 0xffL) & 0xff) & 0xff);
		aBytes[4] = (int) (((((lRet[1] & (~0xffffffL))) / 0x1000000) & 0xff) & 0xff);
		aBytes[5] = (int) ((((lRet[1] & 0xff0000L) / 0x10000) & 0xff) & 0xff);
		aBytes[6] = (int) ((((lRet[1] & 0xff00L) / 0x100) & 0xff) & 0xff);
		aBytes[7] = (int) (((lRet[1] & 0xffL) & 0xff) & 0xff);
	}

	// Macro to concatenate bytes into an unsigned word
	private int uwJoin(int a, int b, int c, int d) {
		int uValue;
		
		// Builds a big-endian 32-bit word from four values in 0..255. Bit 7 of the top byte is set
		// separately, so the multiply never reaches bit 31. For a = 0x80 and b = c = d = 0 the
		// result is 0x80000000, a negative int that sign-extends when stored in a long.
		uValue = (a & 0x7F) * 0x1000000 | (b * 0x10000) | (c * 0x100) | (d);

		// Set high bit
		if ((a & 0x80) != 0) {
			uValue |= 0x80000000;
		}

		return uValue;
	}

	// Shifts the 32-bit word left by 8 bits.

	private int uw_ShiftLeftBy8(int wordX) {
		// Gives the same bits as wordX << 8: bits 0..22 move to 8..30, bit 23 becomes the sign
		// bit, and the old top byte drops off. For 0x00ABCDEF the result is 0xABCDEF00.
		int uw_SLeftBy8 = (wordX & 0x7FFFFF) * 0x100;
		if ((wordX & 0x800000) != 0) {
			uw_SLeftBy8 |= 0x80000000;
		}
		
		return uw_SLeftBy8;
	}

	// Adds two words together, limits to 4 byte result
	private long uw_WordAdd(long wordA, long wordB) {
		// Adds two signed 32-bit words modulo 2^32: both are mapped to 0..2^32-1, added, reduced
		// once and mapped back to signed. For -1 and 2: 4294967295 + 2 = 4294967297, which exceeds
		// 2^32 and drops to 1. A sum of exactly 2^32 is not reduced here, but unsignedToLong turns
		// it into 0, the same wrapped value.
		long myUnsigned1 = longToUnsigned(wordA);
		long myUnsigned2 = longToUnsigned(wordB);
		long myUnsigned = myUnsigned1 + myUnsigned2;
		if (myUnsigned > OFFSET_4) {
			double dValue = (double) myUnsigned;
			dValue -= OFFSET_4;
			myUnsigned = (long) dValue;
		}
		
		return unsignedToLong(myUnsigned);
	}

	/**
	 * Maps 0..2^32-1 back to the signed 32-bit range. Values 0..MAXINT_4 stay as they are and
	 * larger values lose 2^32, so 4294967295 becomes -1; anything outside 0..2^32-1 yields 0.
	 */
	private long unsignedToLong(long value) {
		if (value < 0 || value >= OFFSET_4) {
			return 0;
		}

		if (value <= MAXINT_4) {
			return value;
		}
		else {
			return (long) (value - OFFSET_4);
		}
	}

	/**
	 * Adds 2^32 to a negative input so a signed 32-bit word reads as unsigned, turning -1 into
	 * 4294967295; a double holds these integers exactly.
	 */
	private long longToUnsigned(long value) {
		double dValue = (double) value;
		if (value < 0) {
			dValue += OFFSET_4;
		}
		
		return (long) dValue;
	}

	/**
	 * Reads pairs of uppercase hex digits into aBytes, one value 0..255 per pair, and returns how
	 * many it wrote; callers size aBytes as half the string length. A digit outside HEXTAB throws
	 * NullPointerException on unboxing, and an odd length throws from substring on the last pair.
	 */
	private int bu_HexStr2Bytes(String str, int[] aBytes) {
		int nBytes = str.length();
		int iValue = 0;
		int j = 0;
		for (int i = 0; i < nBytes; i += 2) {
			String sH = str.substring(i + 0, (i + 1));
			String sL = str.substring((i + 1), (i + 2));

			int iH = (s_hmHexMap.get(sH));
			int iL = (s_hmHexMap.get(sL));

			iValue = iH * 16 + iL;
			aBytes[j++] = iValue;
		}

		return nBytes / 2;
	}

	/**
	 * encode a string
	 * 
	 * @param str
	 *            - string to be encoded
	 * @return - encoded string
	 */
	public String bu_Str2Hex(String str) {

		// A null string gives an empty string rather than null.
		if (null != str) {
			return bu_Char2Hex(str.toCharArray());
		}
		else {
			return "";
		}
	}

	/**
	 * decode a string
	 * 
	 * @param sHex
	 *            - string to be decoded
	 * @return - decoded string
	 */
	public String bu_Hex2Str(String sHex) {

		// Inverts bu_Str2Hex only for chars up to 0xFF, since each pair yields one char 0..255;
		// malformed hex gives an empty string because bu_Hex2Char then returns an empty array.
		return new String(bu_Hex2Char(sHex));
	}

	/**
	 * encode a char array into string of hex numbers
	 * 
	 * @param str
	 *            - characters to encode
	 * @return encoded string
	 */
	private String bu_Char2Hex(char[] str) {
		// Writes two uppercase hex digits per char. Values up to 15 get a leading '0', and others
		// are split into the high and low nibbles of their low 8 bits. So 'A' (65) becomes 41, and
		// a char above 0xFF loses its upper byte.
		StringBuilder sb = new StringBuilder();

		try {
			int iValue = 0;
			int iH = 0, iL = 0;

			int n = str.length;
			for (int i = 0; i < n; i++) {
				iValue = str[i];

				if (iValue <= 15) {
					sb.append('0');
					sb.append(HEXTAB[iValue]);
				}
				else {
					iH = (iValue & 0xF0) >> 4;
					iL = (iValue & 0xF);

					sb.append(HEXTAB[iH]);
					sb.append(HEXTAB[iL]);
				}
			}
		}
		catch (Exception e) {
			return "";
		}

		return sb.toString();
	}

	/**
	 * decode a string
	 * 
	 * @param sHex
	 *            - string to be decoded
	 * @return - decoded string
	 */
	private char[] bu_Hex2Char(String sHex) {
		// Each digit pair becomes one char. Any exception, such as a digit outside HEXTAB or an
		// odd length reaching past the end, is swallowed and an empty array returned.
		try {
			int n = sHex.length();
			char[] str = new char[n / 2];
			String sH, sL;
			int iH, iL, iValue;

			for (int i = 0; i < n; i += 2) {
				sH = sHex.substring(i + 0, (i + 1));
				sL = sHex.substring((i + 1), (i + 2));

				iH = (s_hmHexMap.get(sH));
				iL = (s_hmHexMap.get(sL));

				iValue = iH * 16 + iL;
				str[i / 2] = (char) iValue;
			}

			return str;
		}
		catch (Exception e) {
			return new char[0];
		}
	}
	/**
	 * Converts pairs of uppercase digits to bytes, mapping 128..255 to the negative byte with the
	 * same bits, so FF becomes -1. Unlike bu_Hex2Char it catches nothing: a bad digit or an odd
	 * length throws to the caller.
	 */
	private byte[] bu_Hex2Byte(String sHex) {
		byte[] res = null;
		int n = sHex.length();
		int nBytes = n >> 1;
		res = new byte[nBytes];
		char cH, cL;
		int iH, iL, iValue;
		for (int i = 0; i < n; i += 2) {
			cH = sHex.charAt(i);
			cL = sHex.charAt(i + 1);
			iH = (s_hmHexMap.get(String.valueOf(cH)));
			iL = (s_hmHexMap.get(String.valueOf(cL)));
			iValue = iH * 16 + iL;
			res[i >> 1] = (byte)(iValue > 127 ? iValue - 256 : iValue);
		}
		return res;
	}
	
	/*
	 * convert byte to hex string
	 */
	private String bu_Byte2Hex(byte[] input) {
		// Adds 256 to each negative byte so it reads as 0..255, then writes two uppercase digits:
		// -1 becomes FF and 10 becomes 0A.
		StringBuilder sb = new StringBuilder();
		int iH, iL, iValue;
		int n = input.length;
		for (int i = 0; i < n; i++) {
			iValue = input[i];
			if (iValue < 0) {
				iValue += 256;
			}
			if (iValue <= 15) {
				sb.append('0');
				sb.append(HEXTAB[iValue]);
			}
			else {
				iH = (iValue & 0xF0) >> 4;
				iL = (iValue & 0xF);
				sb.append(HEXTAB[iH]);
				sb.append(HEXTAB[iL]);
			}
		}

		return sb.toString();
	}

	// encode a array of characters
	private byte[] blf_StringEnc(char[] strData) {
		// Encodes the chars as UTF-8. The buffer's backing array can be longer than the data, so
		// only the bytes from position to limit are copied.
		ByteBuffer buff =  Charset.forName("UTF-8").encode(CharBuffer.wrap(strData));
		int nStart = buff.position();
		int nLen = buff.limit() - nStart;

		// Counts the pad bytes up to the next multiple of BLOCKSIZE. For 13 bytes, 13 / 8 * 8 - 13
		// = -5, plus 8 gives 3, for 16 in total; an exact multiple such as 16 gets no padding.
		int nPad = nLen / BLOCKSIZE * BLOCKSIZE - nLen;
		if (nPad < 0) {
			nPad += BLOCKSIZE;
		}

		int nTotalLen = nLen + nPad;
		byte[] input = new byte[nTotalLen];

		byte[] output = new byte[nTotalLen];
		System.arraycopy(buff.array(), nStart, input, 0, nLen);

		// Pads with 0xFF, a byte that never appears in valid UTF-8, which lets blf_StringDec strip
		// trailing 0xFF bytes after decrypting without removing real text.
		if (nPad > 0) {
			for (int i = nLen; i < nTotalLen; i++) {
				input[i] = (byte) 0xFF;
			}
		}

		int[] aBytes = new int[BLOCKSIZE];
		int nBlocks = nTotalLen / BLOCKSIZE;
		int nBaseIdx = 0;

		for (int i = 0; i < nBlocks; i++) {
			nBaseIdx = i * BLOCKSIZE;

			for (int j = 0; j < BLOCKSIZE; j++) {
				// Signed bytes are lifted to 0..255 because uwJoin expects unsigned byte values.
				aBytes[j] = (input[nBaseIdx + j] < 0 ? input[nBaseIdx + j] + 256
						: (int) (input[nBaseIdx + j]));
			}

			blf_EncryptBytes(aBytes);

			for (int j = 0; j < BLOCKSIZE; j++) {
				// The encrypted values 0..255 go back into output as signed bytes with the same
				// bits.
				output[nBaseIdx + j] = (byte)(aBytes[j] > 127 ? aBytes[j] - 256 : aBytes[j]);
			}
		}

		return output;
	}

	/**
	 * Decrypts byteStream in place, block by block; any bytes after the last full block are left
	 * as they are.
	 */
	private char[] blf_StringDec(byte[] byteStream) {
		int nLen = byteStream.length;
		int nBlocks = nLen / BLOCKSIZE;
		int nCurIdx = 0;
		int nValue = 0;
		int[] aBytes = new int[BLOCKSIZE];
		for (int i = 0; i < nBlocks; i++) {
			nCurIdx = i * BLOCKSIZE;

			for (int j = 0; j < BLOCKSIZE; j++) {
				nValue = byteStream[nCurIdx + j];

				// Adds 127 + 127 + 2 = 256 to negative bytes, the same lift to 0..255 used when
				// encrypting.
				aBytes[j] = (nValue >= 0 ? nValue : nValue + Byte.MAX_VALUE + Byte.MAX_VALUE + 2);
			}

			blf_DecryptBytes(aBytes);
			for (int j = 0; j < BLOCKSIZE; j++) {
				byteStream[nCurIdx + j] = (byte) (aBytes[j] > 127 ? aBytes[j] - 256 : aBytes[j]);
			}
		}

		// Counts the trailing 0xFF bytes, which are the padding blf_StringEnc added; they are
		// excluded from the UTF-8 decode below.
		int nNumPadding = 0;

		for (int i = byteStream.length - 1; i >= 0; i--) {
			if (byteStream[i] != (byte) 0xFF) {
				break;
			}
			nNumPadding++;
		}
		
		// Charset.decode replaces malformed input instead of throwing, so a wrong key yields
		// garbled text rather than an exception.
		CharBuffer cb = Charset.forName("UTF-8").decode(ByteBuffer.wrap(byteStream, 0, byteStream.length - nNumPadding));
		char[] res = cb.array();
		int start = cb.position();
		int len = cb.limit() - start;
		// The decoder's array can be longer than the decoded text. In that case the chars are
		// copied into an exactly sized array and the copied range of the larger one is zeroed.
		if (res.length != len) {
			char tmp[] = new char[len];
			System.arraycopy(res, start, tmp, 0, len);
			//clear res
			for (int i=start; i<len;i++) res[i]=0x00;
			res = tmp;			
		}		
		return res;
	}

	/**
	 * initialize blowfish with key and encode passed string with the key.
	 * 
	 * @param szInput
	 *            - string for encode
	 * @param szKey
	 *            - encode key
	 * @return - encoded string
	 */
	public String encode(String szInput, String szKey) {

		// A null input returns null without touching the key state; otherwise key handling and
		// exceptions are those of encodeFromCharArray.
		if (null != szInput) {
			return encodeFromCharArray(szInput.toCharArray(), szKey);
		}
		return null;
	}

	/**
	 * initialize blowfish with key and encode passed characters with the key.
	 * 
	 * @param input
	 *            - characters for encode
	 * @param sKey
	 *            - encode key
	 * @return - encoded string
	 */
	public String encodeFromCharArray(char[] input, String sKey) {

		// A non-empty hex key re-keys this instance and stays in effect for later calls; a null or
		// empty key falls back to the previous key, or returns null if none was ever set. Null or
		// empty input, or any exception such as from a lowercase key digit, leaves sOut null.
		// Three UTF-8 bytes of input give one padded block, which is 16 hex digits.
		int[] aKey = null;
		int nKeyLen = 0;
		byte[] output = null;
		String sOut = null;

		try {
			// convert key that in hex to binary and initialize blowfish
			if (null != sKey && sKey.length() > 0) {
				aKey = new int[sKey.length() / 2];
				nKeyLen = bu_HexStr2Bytes(sKey, aKey);
				if (!blf_Key(aKey, nKeyLen)) {
					return null;
				}
			}
			else if (!m_bKeyed) {
				return null;
			}

			if (null != input && input.length > 0) {
				output = blf_StringEnc(input);
				sOut = bu_Byte2Hex(output);

			}
		}
		catch (Exception e) {

		}

		return sOut;
	}

	/**
	 * use default key to encode.
	 * 
	 * @param sKey
	 *            - use to build the key
	 * @param sString
	 *            - value for encode
	 * @return - encoded string
	 */
	public String encodeWithSimpleKey(String sKey, String sString) {
		// createKey always returns a non-empty hex string, so this always re-keys the instance
		// before encoding.
		return this.encode(sString, createKey(sKey));
	}

	/**
	 * use default key to encode char array.
	 * 
	 * @param sKey
	 *            - use to build the key
	 * @param string
	 *            - array for encode
	 * @return - encoded string
	 */
	public String encodeWithSimpleKeyFromCharArray(String sKey, char[] string) {
		// Char-array form of encodeWithSimpleKey; the derived key replaces any earlier key on this
		// instance.
		return this.encodeFromCharArray(string, createKey(sKey));
	}


	/**
	 * initialize blowfish with key and decode passed string with the key.
	 * 
	 * @param szInput
	 *            - string for decode
	 * @param szKey
	 *            - decode key
	 * @return - decoded string
	 */
	public String decode(String szInput, String szKey) {
		// A null from decodeToCharArray passes through as null; otherwise the chars become a new
		// String.
		char[] dataDec = decodeToCharArray(szInput, szKey);
		return dataDec != null ? new String(dataDec) : null;		
	}	
	
	
	/**
	 * initialize blowfish with key and decode passed string with the key.
	 * 
	 * @param sInput
	 *            - string for decode
	 * @param sKey
	 *            - decode key
	 * @return - decoded characters
	 */
	public char[] decodeToCharArray(String sInput, String sKey) {
		// Key handling matches encodeFromCharArray, but nothing here catches exceptions: a bad hex
		// digit or odd length in the key or input throws to the caller. The input is hex as
		// written by encodeFromCharArray, and null or empty input returns null even after
		// re-keying.
		int[] aKey = null;
		int nKeyLen = 0;

		// convert key that in hex to binary and initialize blowfish
		if (null != sKey && sKey.length() > 0) {
			aKey = new int[sKey.length() / 2];
			nKeyLen = bu_HexStr2Bytes(sKey, aKey);
			if (!blf_Key(aKey, nKeyLen)) {
				return null;
			}
		}
		else if (!m_bKeyed) {
			return null;
		}
		// decode input buffer and create string from result
		if (null != sInput && sInput.length() > 0) {
			byte[] byteStream = bu_Hex2Byte(sInput);
			return blf_StringDec(byteStream);
		}		
		return null;		
	}	

	/**
	 * use default key to decode string.
	 * 
	 * @param sKey
	 *            - use to build the key
	 * @param sString
	 *            - value for decode
	 * @return - decoded string
	 */
	public String decodeWithSimpleKey(String sKey, String sString) {
		// Builds the key from the text the same way encodeWithSimpleKey does, so a value encoded
		// there decodes here with equal key text. Trimming and upper-casing make key texts that
		// differ only in case or surrounding spaces give the same key.
		return this.decode(sString, this.createKey(sKey));
	}

	
	/**
	 * use default key to decode string into a char array.
	 * 
	 * @param sKey
	 *            - use to build the key
	 * @param sString
	 *            - value for decode
	 * @return - decoded characters
	 */
	public char[] decodeWithSimpleKeyToCharArray(String sKey, String sString) {
		// Returns the decoded chars directly instead of wrapping them in a String.
		return decodeToCharArray(sString, createKey(sKey));
	}
	
	/**
	 * Trims and upper-cases the caller text, prepends KEYPREF, hex-encodes each char with
	 * bu_Char2Hex and keeps at most 56 digits, that is 28 key bytes. With "abc": 8 + 3 = 11 chars,
	 * 22 digits, 11 key bytes. Text beyond 20 chars after trimming is cut off and has no effect on
	 * the key. A null or empty value uses KEYPREF alone, which gives 16 digits.
	 */
	private String createKey(String sKeyValue) {
		char key[];

		if (null != sKeyValue && sKeyValue.length() > 0) { // if key value not empty then trim it, convert to upper case and add to prefix
			char tmp[] = sKeyValue.trim().toUpperCase().toCharArray();
			key = new char[KEYPREF.length + tmp.length];
			System.arraycopy(KEYPREF,0, key, 0,KEYPREF.length);
			System.arraycopy(tmp,0, key,KEYPREF.length,tmp.length);
		} else {
			key = KEYPREF;
		}

		// convert characters to Hex String
		String sBfKeyHex = bu_Char2Hex(key);

		// cut result to 56 first characters
		if (sBfKeyHex.length() > 56) {
			sBfKeyHex = sBfKeyHex.substring(0, 56);
		}

		return sBfKeyHex;
	}

	/**
	 * unit test
	 */
	public static void main(String[] args) {

		// Round-trip check: encodes a sample string with a 32-digit hex key (16 key bytes),
		// decodes it with the same key on the same instance and prints all four values, so the
		// decoded line can be compared with the input.
		String szPassword = "qweb\u00c3\u00a4r";

		String szSessionID = "220DADB4C491573AF92061F9083FCFFF";


		BlowfishLite bfl = new BlowfishLite();

		String sPasswordEncOri = bfl.encode(szPassword, szSessionID);

		String sPasswordDec = bfl.decode(sPasswordEncOri, szSessionID);

		System.out.println("Input \t\t:" + szPassword);
		System.out.println("Key   \t\t:" + szSessionID);
		System.out.println("Encoded   \t:" + sPasswordEncOri);
		System.out.println("Decoded   \t:" + sPasswordDec);


	}
}
