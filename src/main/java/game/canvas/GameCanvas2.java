/*
 * Runs an MIDP canvas split by the static appState counter. Below 1, it decrypts an embedded byte
 * block into a string table and a logo, paints the logo from a timed loop, and then hands control
 * to the owning MIDlet. From 1 on, time, resource and key handling switch on, and run() becomes a
 * frame loop that reschedules itself. Key codes are matched against triples from /id.ent and
 * /k.map and recorded as per-action bytes that the game reads. Visibility changes, loss of the
 * media device and the pause key all go through pause() and resume(). Decryption uses in-class
 * SHA-1 and RC4 routines whose state lives in fields, so their calls must follow reset, update,
 * digest order.
 */
package game.canvas;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the intro canvas when built with a MIDlet and as the game canvas when built without
 * one. The key and flag arrays are static; they are allocated when the class loads, so that a key
 * pressed on the intro finds them, and allocated afresh by the no-argument constructor.
 */
public final class GameCanvas2 extends ScalableGameCanvasBase implements Runnable, PlayerListener {
	/**
	 * Index of the next strings entry that renderContent runs through decodeString during the
	 * intro; it advances by one per intro paint and stops at 20, the table's length.
	 */
	private int stringIndex = 0;
    /**
     * Offscreen graphics taken by the no-argument constructor; repaintFrame draws through it and
     * showNotify resets its clip. It is static, so the last constructed game canvas owns it.
     */
    private static Graphics graphics;
    /**
     * Key events are dropped, and all flags cleared, while this lies later than currentTimeMs();
     * it starts at 0, so keys are accepted until something sets it.
     */
    public static long startTime;
    /**
     * Thirty groups of three key codes; a key matching any code in group n drives flag n in
     * markKeys. loadKeyMap fills only the first 81 entries, and zero entries never match because
     * markKeys ignores key code 0.
     */
    private static short[] keyMap;
    /**
     * Set to 1 for a group when one of its keys is pressed; it is only cleared by clearFlags, so
     * it records presses since the last clear.
     */
    public static byte[] flagsA;
    /**
     * Set to 1 for a group when one of its keys is released; like flagsA, only clearFlags resets
     * it. Index 30 marks any release and index 31 marks a resume.
     */
    public static byte[] flagsB;
    /**
     * Live down state per key group: 1 while held, 0 after release. Index 30 follows the last
     * press or release of any mapped key.
     */
    public static byte[] flags;
    /**
     * Group index of the most recent press, recorded only for groups 0 to 12.
     */
    public static int lastKeyIndex;
    public static int stateCode;
    /**
     * Target frame period in milliseconds for the game loop: 1000 / 12 gives 83 with integer
     * division.
     */
    private static int frameDelay;
    /**
     * Created by the no-argument constructor and started by initDefaults; it makes the first run()
     * call, and later frames come through Display.callSerially.
     */
    private Thread gameThread;
    /**
     * When true, run() calls Engine.update() once per frame before painting.
     */
    public static boolean needsUpdate;
    /**
     * Offscreen surface that the game and the loading screen draw into; renderContent copies it
     * onto the canvas.
     */
    public static ClipGraphics gameScreen;
    /**
     * Start of the current one-second window in which frameCounter counts frames before it is
     * copied into fps.
     */
    private long lastFpsTime;
    /**
     * Intro loop step in milliseconds, set to 64 by the MIDlet constructor; each iteration sleeps
     * to fill this step and adds it to loopCounter.
     */
    private int sleepMs;
    /**
     * Intro length budget, 2048, measured in the sleepMs units added to loopCounter: 2048 / 64
     * gives 32 counted iterations.
     */
    private long maxLoops;
    /**
     * Sum of sleepMs over counted intro iterations; it is static, so the checkSeed methods also
     * read it after the intro.
     */
    private static long loopCounter = 0;
    private long frameTime;
    private long frameCounter;
    public static int fps;
    /**
     * Sum of the 16 fps values held in frameTimes, kept current by subtracting the value being
     * overwritten.
     */
    private int fpsSum;
    /**
     * Start and end of the one-second window in which renderContent counts game paints in
     * fpsWindowCount.
     */
    private long fpsWindowStart;
    private long fpsWindowEnd;
    private long fpsWindowCount;
    /**
     * Ten raw key codes from the chosen /id.ent record. Entries 0 to 3 are the left, right, up and
     * down codes, and entry 4 is the key whose press sets pauseTime. loadKeyMap resolves small map
     * values into these through a 1-based index.
     */
    private static int[] keyCodes;
    /**
     * True until the first game-phase paint, which clears the whole canvas once before any game
     * drawing.
     */
    private static boolean firstPaint;
    public static byte savedFlag;
    /**
     * Wall-clock time at which the game-phase setup started reading /id.ent.
     */
    public static long identTime;
    /**
     * Background row the loading screen paints next; it is advanced across paints.
     */
    private static int scrollPos;
    /**
     * Engine.scrollBase seen on the previous loading paint; a change restarts the looping offset.
     */
    private static int scrollLast;
    /**
     * Offset added to the scroll base in looping mode; it cycles through multiples of the tile
     * height.
     */
    private static int scrollOffset;
    /**
     * Set once run() has finished the one-time game setup; painting game frames waits for it.
     */
    private boolean setupDone;
    /**
     * Time of the last press of keyCodes[4]; hideNotify ignores hides within 1000 ms of it, and
     * showNotify ignores shows within 50 ms.
     */
    private static long pauseTime;
    /**
     * Sound setting saved by pause(): -1 means nothing saved, 0 means off and 1 means on. resume()
     * restores it and resets it to -1.
     */
    private static byte savedSoundState;
    /**
     * Guard that keeps game-frame painting from running twice at once. resume() also clears it, so
     * a frame that stopped early does not block later paints.
     */
    private static boolean painting;
    /**
     * True between pause() and resume(); run() uses it to retry showNotify while the canvas is
     * shown.
     */
    private static boolean paused;
    /**
     * Time at which the last frame finished painting; run() measures the frame cost from it.
     */
    private static long lastTick;
    /**
     * Ring of the last 16 fps readings, indexed by frameIndex.
     */
    private int[] frameTimes;
    private int frameIndex;
    /**
     * Flipped to true on the first game-loop pass.
     */
    private static boolean initialized;
    /**
     * Owning MIDlet; finishIntro casts it to CGame, and initData destroys it when unpacking fails.
     */
    private static MIDlet midlet;
    /**
     * Twenty entries, filled by initData and then passed through decodeString one per intro paint.
     */
    private static String[] strings;  // decoded strings
    /**
     * Encrypted block filled by the static initializer; initData replaces it with the decrypted
     * package and then sets it to null.
     */
    private static byte[] data;  // data section

    /**
     * Format byte that decryptData requires as the first byte of the block; the static initializer
     * stores 2 there.
     */
    private byte dataVersion = 2;

    // RC4
    private final byte[] rc4State = new byte[256];
    /**
     * RC4 stream positions, carried between rc4Crypt calls so one keystream can cover several
     * calls.
     */
    private int rc4I;
    private int rc4J;

    // SHA-1
    private int sha1H0;
    /**
     * Running SHA-1 chaining words, seeded by sha1Reset and added to after every 64-byte block.
     */
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    /**
     * Counts bits already compressed, not bytes: sha1Block adds 512 per block, and sha1Finish adds
     * the buffered bytes times 8.
     */
    private long byteCount;
    /**
     * Number of bytes waiting in block that have not yet been compressed, from 0 to 63.
     */
    private int blockLength;
    /**
     * 64-byte input buffer; sha1Finish sets it to null, so sha1Reset must run before the next
     * hash.
     */
    private byte[] block;
    /**
     * Eighty-word message schedule used by sha1Block; it is reallocated by sha1Reset and released
     * by sha1Finish.
     */
    private int[] words;

    static {
        // Static setup runs once when the class loads. Because it allocates the key and flag
        // arrays here, key events arriving before the game canvas exists still find them.
        strings = new String[20];
        data = new byte[1083];

       appState = 0;
        startTime = 0L;
        stateCode = 0;
        frameDelay = 1000 / 12;
        needsUpdate = false;
        keyCodes = new int[10];
        keyMap = new short[90];
        flags = new byte[33];
        flagsA = new byte[33];
        flagsB = new byte[33];
        firstPaint = true;
        savedFlag = 0;
        identTime = 0L;
        scrollPos = 0;
        scrollLast = 0;
        scrollOffset = 0;
        pauseTime = 0L;
        // -1 marks that no sound setting has been saved yet, so the first pause() records the
        // current one.
        savedSoundState = -1;
        painting = false;
        paused = false;
        lastTick = 0;
        initialized = false;
        byte[] buf = new byte[1083];
        // The block totals 1083 bytes. Its first byte equals dataVersion and its length passes the
        // 36-byte minimum that decryptData checks.
        data[0] = 2;
        data[1] = 119;
        data[2] = 13;
        data[3] = -49;
        data[4] = 0;
        data[5] = 9;
        data[6] = 62;
        data[7] = -44;
        data[8] = -44;
        data[9] = -55;
        data[10] = 28;
        data[11] = 26;
        data[12] = 4;
        data[13] = 111;
        data[14] = -13;
        data[15] = 39;
        data[16] = 8;
        data[17] = -65;
        data[18] = -15;
        data[19] = 4;
        data[20] = 118;
        data[21] = 85;
        data[22] = -69;
        data[23] = -99;
        data[24] = 9;
        data[25] = -108;
        data[26] = 64;
        data[27] = -10;
        data[28] = 102;
        data[29] = -55;
        data[30] = -110;
        data[31] = -44;
        data[32] = -9;
        data[33] = 26;
        data[34] = 66;
        data[35] = 77;
        data[36] = -74;
        data[37] = 51;
        data[38] = -109;
        data[39] = -106;
        data[40] = 96;
        data[41] = 99;
        data[42] = 37;
        data[43] = 95;
        data[44] = 77;
        data[45] = 4;
        data[46] = 16;
        data[47] = 108;
        data[48] = -43;
        data[49] = 116;
        data[50] = 46;
        data[51] = 116;
        data[52] = -35;
        data[53] = 100;
        data[54] = -16;
        data[55] = 39;
        data[56] = -39;
        data[57] = -8;
        data[58] = 29;
        data[59] = -71;
        data[60] = -48;
        data[61] = -95;
        data[62] = 75;
        data[63] = 122;
        data[64] = 91;
        data[65] = 77;
        data[66] = -122;
        data[67] = 22;
        data[68] = 44;
        data[69] = 118;
        data[70] = 29;
        data[71] = 69;
        data[72] = -121;
        data[73] = -57;
        data[74] = -49;
        data[75] = 66;
        data[76] = -2;
        data[77] = -125;
        data[78] = 119;
        data[79] = -64;
        data[80] = -43;
        data[81] = -112;
        data[82] = 58;
        data[83] = 96;
        data[84] = -90;
        data[85] = -64;
        data[86] = 59;
        data[87] = 84;
        data[88] = 54;
        data[89] = -92;
        data[90] = 18;
        data[91] = -18;
        data[92] = -122;
        data[93] = -118;
        data[94] = 37;
        data[95] = 37;
        data[96] = -87;
        data[97] = 126;
        data[98] = 34;
        data[99] = 99;
        data[100] = 61;
        data[101] = -57;
        data[102] = 113;
        data[103] = 57;
        data[104] = 100;
        data[105] = 103;
        data[106] = -119;
        data[107] = 82;
        data[108] = -47;
        data[109] = 8;
        data[110] = -103;
        data[111] = 94;
        data[112] = -37;
        data[113] = -106;
        data[114] = -88;
        data[115] = -107;
        data[116] = -62;
        data[117] = 91;
        data[118] = 10;
        data[119] = 91;
        data[120] = -29;
        data[121] = 117;
        data[122] = -124;
        data[123] = 77;
        data[124] = 90;
        data[125] = 22;
        data[126] = 82;
        data[127] = 6;
        data[128] = -17;
        data[129] = -55;
        data[130] = -79;
        data[131] = -102;
        data[132] = -96;
        data[133] = 90;
        data[134] = -116;
        data[135] = 91;
        data[136] = -45;
        data[137] = -108;
        data[138] = 54;
        data[139] = 41;
        data[140] = 88;
        data[141] = -44;
        data[142] = 0;
        data[143] = 100;
        data[144] = -67;
        data[145] = -85;
        data[146] = 87;
        data[147] = -98;
        data[148] = 70;
        data[149] = -78;
        data[150] = -120;
        data[151] = -35;
        data[152] = -64;
        data[153] = -108;
        data[154] = -116;
        data[155] = 3;
        data[156] = 61;
        data[157] = -47;
        data[158] = -63;
        data[159] = -88;
        data[160] = 1;
        data[161] = -78;
        data[162] = -66;
        data[163] = 50;
        data[164] = 75;
        data[165] = 37;
        data[166] = 93;
        data[167] = 29;
        data[168] = -83;
        data[169] = -46;
        data[170] = 115;
        data[171] = -59;
        data[172] = 51;
        data[173] = -3;
        data[174] = 74;
        data[175] = 100;
        data[176] = 81;
        data[177] = 15;
        data[178] = 91;
        data[179] = -11;
        data[180] = 105;
        data[181] = 123;
        data[182] = -108;
        data[183] = -43;
        data[184] = 76;
        data[185] = 10;
        data[186] = 22;
        data[187] = -10;
        data[188] = 90;
        data[189] = -78;
        data[190] = 55;
        data[191] = 38;
        data[192] = -98;
        data[193] = 90;
        data[194] = 48;
        data[195] = 77;
        data[196] = 112;
        data[197] = -15;
        data[198] = 93;
        data[199] = -4;
        data[200] = -116;
        data[201] = 94;
        data[202] = -24;
        data[203] = 37;
        data[204] = -55;
        data[205] = -98;
        data[206] = -9;
        data[207] = -65;
        data[208] = -36;
        data[209] = 19;
        data[210] = -108;
        data[211] = 83;
        data[212] = -73;
        data[213] = -109;
        data[214] = -9;
        data[215] = 7;
        data[216] = -18;
        data[217] = -122;
        data[218] = 45;
        data[219] = 62;
        data[220] = 78;
        data[221] = -25;
        data[222] = -23;
        data[223] = 101;
        data[224] = 102;
        data[225] = -29;
        data[226] = -50;
        data[227] = -111;
        data[228] = -107;
        data[229] = -101;
        data[230] = 101;
        data[231] = -94;
        data[232] = -10;
        data[233] = -117;
        data[234] = -120;
        data[235] = 71;
        data[236] = 15;
        data[237] = -44;
        data[238] = 4;
        data[239] = 71;
        data[240] = -43;
        data[241] = -53;
        data[242] = 89;
        data[243] = 86;
        data[244] = -102;
        data[245] = -87;
        data[246] = 45;
        data[247] = 18;
        data[248] = 36;
        data[249] = -119;
        data[250] = 48;
        data[251] = 33;
        data[252] = -66;
        data[253] = -46;
        data[254] = -77;
        data[255] = 43;
        data[256] = -21;
        data[257] = -29;
        data[258] = -118;
        data[259] = -55;
        data[260] = 107;
        data[261] = -37;
        data[262] = 127;
        data[263] = 94;
        data[264] = -118;
        data[265] = -50;
        data[266] = 48;
        data[267] = 5;
        data[268] = 16;
        data[269] = -88;
        data[270] = 48;
        data[271] = 25;
        data[272] = 87;
        data[273] = 23;
        data[274] = -83;
        data[275] = 114;
        data[276] = -11;
        data[277] = 99;
        data[278] = -50;
        data[279] = 8;
        data[280] = -7;
        data[281] = -112;
        data[282] = 0;
        data[283] = 35;
        data[284] = 109;
        data[285] = 79;
        data[286] = -85;
        data[287] = -115;
        data[288] = -11;
        data[289] = -69;
        data[290] = -103;
        data[291] = -19;
        data[292] = 119;
        data[293] = -8;
        data[294] = 34;
        data[295] = -123;
        data[296] = 125;
        data[297] = 12;
        data[298] = -99;
        data[299] = 13;
        data[300] = 43;
        data[301] = -88;
        data[302] = 23;
        data[303] = 48;
        data[304] = -66;
        data[305] = 105;
        data[306] = 65;
        data[307] = -70;
        data[308] = -23;
        data[309] = -127;
        data[310] = -91;
        data[311] = 86;
        data[312] = 63;
        data[313] = 76;
        data[314] = 114;
        data[315] = -79;
        data[316] = -28;
        data[317] = 30;
        data[318] = 36;
        data[319] = 54;
        data[320] = -23;
        data[321] = 107;
        data[322] = -81;
        data[323] = -30;
        data[324] = 54;
        data[325] = 63;
        data[326] = -9;
        data[327] = 83;
        data[328] = -52;
        data[329] = 90;
        data[330] = -98;
        data[331] = 91;
        data[332] = 122;
        data[333] = 30;
        data[334] = -53;
        data[335] = 23;
        data[336] = 9;
        data[337] = -27;
        data[338] = -93;
        data[339] = 89;
        data[340] = -65;
        data[341] = 69;
        data[342] = 65;
        data[343] = 29;
        data[344] = -20;
        data[345] = -99;
        data[346] = -32;
        data[347] = -51;
        data[348] = -114;
        data[349] = -48;
        data[350] = 51;
        data[351] = 77;
        data[352] = 73;
        data[353] = 77;
        data[354] = 18;
        data[355] = 29;
        data[356] = 117;
        data[357] = -93;
        data[358] = 8;
        data[359] = -86;
        data[360] = 1;
        data[361] = 28;
        data[362] = 37;
        data[363] = 56;
        data[364] = -4;
        data[365] = -36;
        data[366] = -99;
        data[367] = 28;
        data[368] = -21;
        data[369] = 71;
        data[370] = -106;
        data[371] = -61;
        data[372] = 56;
        data[373] = 35;
        data[374] = 13;
        data[375] = -33;
        data[376] = 24;
        data[377] = -105;
        data[378] = 127;
        data[379] = -89;
        data[380] = -77;
        data[381] = -53;
        data[382] = -5;
        data[383] = -16;
        data[384] = -110;
        data[385] = -54;
        data[386] = 125;
        data[387] = -57;
        data[388] = -69;
        data[389] = 75;
        data[390] = -99;
        data[391] = -102;
        data[392] = 22;
        data[393] = 62;
        data[394] = -66;
        data[395] = -74;
        data[396] = 70;
        data[397] = -16;
        data[398] = 62;
        data[399] = -126;
        data[400] = 73;
        data[401] = -6;
        data[402] = 122;
        data[403] = -29;
        data[404] = -54;
        data[405] = -61;
        data[406] = 21;
        data[407] = -60;
        data[408] = -70;
        data[409] = -28;
        data[410] = -73;
        data[411] = -26;
        data[412] = -96;
        data[413] = -73;
        data[414] = 109;
        data[415] = -33;
        data[416] = 39;
        data[417] = 74;
        data[418] = 16;
        data[419] = -84;
        data[420] = 29;
        data[421] = -38;
        data[422] = 15;
        data[423] = 30;
        data[424] = -1;
        data[425] = -54;
        data[426] = -28;
        data[427] = -33;
        data[428] = -40;
        data[429] = 117;
        data[430] = -2;
        data[431] = 71;
        data[432] = 80;
        data[433] = 32;
        data[434] = 101;
        data[435] = -11;
        data[436] = 110;
        data[437] = -6;
        data[438] = -1;
        data[439] = -26;
        data[440] = 40;
        data[441] = -44;
        data[442] = -112;
        data[443] = 45;
        data[444] = -100;
        data[445] = 120;
        data[446] = 97;
        data[447] = 99;
        data[448] = 85;
        data[449] = -4;
        data[450] = -22;
        data[451] = 39;
        data[452] = 0;
        data[453] = -9;
        data[454] = -60;
        data[455] = -55;
        data[456] = 36;
        data[457] = -6;
        data[458] = -94;
        data[459] = -65;
        data[460] = 56;
        data[461] = 64;
        data[462] = -35;
        data[463] = -114;
        data[464] = 47;
        data[465] = -66;
        data[466] = 118;
        data[467] = 58;
        data[468] = 87;
        data[469] = 39;
        data[470] = 116;
        data[471] = 95;
        data[472] = 60;
        data[473] = 34;
        data[474] = -38;
        data[475] = 112;
        data[476] = 44;
        data[477] = 75;
        data[478] = 113;
        data[479] = 126;
        data[480] = 105;
        data[481] = 56;
        data[482] = -92;
        data[483] = -50;
        data[484] = 36;
        data[485] = -68;
        data[486] = -105;
        data[487] = -27;
        data[488] = 73;
        data[489] = 65;
        data[490] = 50;
        data[491] = 69;
        data[492] = 109;
        data[493] = -32;
        data[494] = -49;
        data[495] = 87;
        data[496] = 106;
        data[497] = -60;
        data[498] = 43;
        data[499] = -105;
        data[500] = -105;
        data[501] = -11;
        data[502] = -89;
        data[503] = -71;
        data[504] = 13;
        data[505] = -95;
        data[506] = 63;
        data[507] = 41;
        data[508] = -101;
        data[509] = -89;
        data[510] = -14;
        data[511] = 91;
        data[512] = -1;
        data[513] = -100;
        data[514] = 108;
        data[515] = -75;
        data[516] = -58;
        data[517] = -54;
        data[518] = -49;
        data[519] = 28;
        data[520] = 11;
        data[521] = 10;
        data[522] = -108;
        data[523] = -82;
        data[524] = 49;
        data[525] = 10;
        data[526] = 42;
        data[527] = 4;
        data[528] = 1;
        data[529] = -38;
        data[530] = -40;
        data[531] = 49;
        data[532] = -52;
        data[533] = 26;
        data[534] = 87;
        data[535] = 61;
        data[536] = 86;
        data[537] = -11;
        data[538] = -124;
        data[539] = -59;
        data[540] = 56;
        data[541] = -108;
        data[542] = 90;
        data[543] = 0;
        data[544] = -124;
        data[545] = 117;
        data[546] = -61;
        data[547] = 109;
        data[548] = 33;
        data[549] = -57;
        data[550] = 64;
        data[551] = 123;
        data[552] = 42;
        data[553] = 4;
        data[554] = 83;
        data[555] = -27;
        data[556] = 55;
        data[557] = -105;
        data[558] = -31;
        data[559] = 56;
        data[560] = 80;
        data[561] = -53;
        data[562] = -77;
        data[563] = -65;
        data[564] = 66;
        data[565] = -42;
        data[566] = 40;
        data[567] = 43;
        data[568] = 73;
        data[569] = -37;
        data[570] = 85;
        data[571] = -106;
        data[572] = -47;
        data[573] = -78;
        data[574] = -31;
        data[575] = 0;
        data[576] = -45;
        data[577] = -44;
        data[578] = -128;
        data[579] = -117;
        data[580] = 51;
        data[581] = -117;
        data[582] = -119;
        data[583] = -13;
        data[584] = -67;
        data[585] = 11;
        data[586] = -102;
        data[587] = -65;
        data[588] = -12;
        data[589] = 47;
        data[590] = 72;
        data[591] = -23;
        data[592] = 54;
        data[593] = 116;
        data[594] = -16;
        data[595] = 98;
        data[596] = 126;
        data[597] = 127;
        data[598] = -113;
        data[599] = -66;
        data[600] = -64;
        data[601] = 78;
        data[602] = 119;
        data[603] = -1;
        data[604] = -61;
        data[605] = 35;
        data[606] = -15;
        data[607] = 77;
        data[608] = 92;
        data[609] = 29;
        data[610] = -76;
        data[611] = 118;
        data[612] = -91;
        data[613] = 52;
        data[614] = -57;
        data[615] = 23;
        data[616] = 48;
        data[617] = -35;
        data[618] = 63;
        data[619] = -82;
        data[620] = 76;
        data[621] = 103;
        data[622] = -3;
        data[623] = -90;
        data[624] = 85;
        data[625] = 25;
        data[626] = 36;
        data[627] = -82;
        data[628] = 122;
        data[629] = 50;
        data[630] = -16;
        data[631] = -44;
        data[632] = -96;
        data[633] = 102;
        data[634] = 86;
        data[635] = 42;
        data[636] = -95;
        data[637] = 117;
        data[638] = 33;
        data[639] = -125;
        data[640] = 67;
        data[641] = -13;
        data[642] = -75;
        data[643] = 99;
        data[644] = -13;
        data[645] = -24;
        data[646] = 108;
        data[647] = 99;
        data[648] = 96;
        data[649] = 54;
        data[650] = 4;
        data[651] = -50;
        data[652] = -18;
        data[653] = 105;
        data[654] = -76;
        data[655] = 79;
        data[656] = 70;
        data[657] = 123;
        data[658] = -81;
        data[659] = 108;
        data[660] = 96;
        data[661] = 4;
        data[662] = 69;
        data[663] = 17;
        data[664] = 21;
        data[665] = -112;
        data[666] = -45;
        data[667] = -55;
        data[668] = -116;
        data[669] = -4;
        data[670] = 50;
        data[671] = 19;
        data[672] = -14;
        data[673] = 113;
        data[674] = 41;
        data[675] = -9;
        data[676] = 6;
        data[677] = -111;
        data[678] = 36;
        data[679] = 111;
        data[680] = 61;
        data[681] = -109;
        data[682] = 107;
        data[683] = 26;
        data[684] = -3;
        data[685] = -47;
        data[686] = -44;
        data[687] = -65;
        data[688] = 26;
        data[689] = -62;
        data[690] = -12;
        data[691] = 2;
        data[692] = -20;
        data[693] = -35;
        data[694] = -52;
        data[695] = -16;
        data[696] = -81;
        data[697] = 43;
        data[698] = 11;
        data[699] = -11;
        data[700] = -5;
        data[701] = -47;
        data[702] = 26;
        data[703] = 95;
        data[704] = 114;
        data[705] = 58;
        data[706] = 24;
        data[707] = -65;
        data[708] = -14;
        data[709] = -47;
        data[710] = -93;
        data[711] = -80;
        data[712] = -28;
        data[713] = -96;
        data[714] = -44;
        data[715] = -86;
        data[716] = 47;
        data[717] = -124;
        data[718] = 104;
        data[719] = 3;
        data[720] = -63;
        data[721] = 0;
        data[722] = -89;
        data[723] = -24;
        data[724] = 117;
        data[725] = 86;
        data[726] = -79;
        data[727] = -91;
        data[728] = 118;
        data[729] = 124;
        data[730] = 23;
        data[731] = 123;
        data[732] = -41;
        data[733] = 28;
        data[734] = -6;
        data[735] = 67;
        data[736] = -45;
        data[737] = -115;
        data[738] = 60;
        data[739] = 77;
        data[740] = -118;
        data[741] = -4;
        data[742] = -27;
        data[743] = 11;
        data[744] = -12;
        data[745] = 107;
        data[746] = -6;
        data[747] = 48;
        data[748] = 51;
        data[749] = -94;
        data[750] = 85;
        data[751] = 47;
        data[752] = 85;
        data[753] = -34;
        data[754] = 23;
        data[755] = -75;
        data[756] = 68;
        data[757] = -75;
        data[758] = -121;
        data[759] = -40;
        data[760] = 6;
        data[761] = 22;
        data[762] = 36;
        data[763] = -23;
        data[764] = -114;
        data[765] = 40;
        data[766] = 83;
        data[767] = -77;
        data[768] = 123;
        data[769] = 94;
        data[770] = 116;
        data[771] = -96;
        data[772] = -112;
        data[773] = 1;
        data[774] = 25;
        data[775] = -102;
        data[776] = 14;
        data[777] = 97;
        data[778] = 103;
        data[779] = 121;
        data[780] = -25;
        data[781] = -10;
        data[782] = -43;
        data[783] = 111;
        data[784] = -8;
        data[785] = -45;
        data[786] = -32;
        data[787] = -92;
        data[788] = 54;
        data[789] = 73;
        data[790] = -38;
        data[791] = -13;
        data[792] = 36;
        data[793] = -57;
        data[794] = 105;
        data[795] = 68;
        data[796] = 38;
        data[797] = -30;
        data[798] = -97;
        data[799] = 63;
        data[800] = -45;
        data[801] = 79;
        data[802] = -117;
        data[803] = 110;
        data[804] = 39;
        data[805] = 122;
        data[806] = -109;
        data[807] = 85;
        data[808] = -55;
        data[809] = -87;
        data[810] = 78;
        data[811] = -11;
        data[812] = -97;
        data[813] = 108;
        data[814] = 94;
        data[815] = 24;
        data[816] = -68;
        data[817] = 107;
        data[818] = 44;
        data[819] = -122;
        data[820] = 122;
        data[821] = 38;
        data[822] = 43;
        data[823] = 76;
        data[824] = -13;
        data[825] = -94;
        data[826] = 58;
        data[827] = 83;
        data[828] = 33;
        data[829] = 67;
        data[830] = -46;
        data[831] = -48;
        data[832] = -6;
        data[833] = 82;
        data[834] = -60;
        data[835] = 60;
        data[836] = -38;
        data[837] = 116;
        data[838] = 71;
        data[839] = -93;
        data[840] = -44;
        data[841] = -69;
        data[842] = -96;
        data[843] = -103;
        data[844] = 43;
        data[845] = 122;
        data[846] = 127;
        data[847] = -106;
        data[848] = 45;
        data[849] = 22;
        data[850] = 112;
        data[851] = -9;
        data[852] = 24;
        data[853] = -100;
        data[854] = -127;
        data[855] = 24;
        data[856] = 32;
        data[857] = 126;
        data[858] = 103;
        data[859] = -7;
        data[860] = 23;
        data[861] = 100;
        data[862] = -87;
        data[863] = -76;
        data[864] = 106;
        data[865] = 70;
        data[866] = 24;
        data[867] = -108;
        data[868] = -31;
        data[869] = 114;
        data[870] = 80;
        data[871] = -38;
        data[872] = -116;
        data[873] = -94;
        data[874] = 87;
        data[875] = 66;
        data[876] = 122;
        data[877] = 124;
        data[878] = -99;
        data[879] = 54;
        data[880] = 85;
        data[881] = -21;
        data[882] = 28;
        data[883] = 102;
        data[884] = -122;
        data[885] = -32;
        data[886] = 35;
        data[887] = -4;
        data[888] = -46;
        data[889] = 78;
        data[890] = 78;
        data[891] = 42;
        data[892] = -91;
        data[893] = -85;
        data[894] = 73;
        data[895] = -105;
        data[896] = -63;
        data[897] = -11;
        data[898] = 113;
        data[899] = -41;
        data[900] = -64;
        data[901] = -40;
        data[902] = -35;
        data[903] = -54;
        data[904] = 46;
        data[905] = -71;
        data[906] = 15;
        data[907] = 7;
        data[908] = -90;
        data[909] = 54;
        data[910] = -77;
        data[911] = 121;
        data[912] = -44;
        data[913] = 85;
        data[914] = -128;
        data[915] = -43;
        data[916] = -86;
        data[917] = -91;
        data[918] = -77;
        data[919] = -74;
        data[920] = 49;
        data[921] = -110;
        data[922] = 127;
        data[923] = 32;
        data[924] = -72;
        data[925] = -63;
        data[926] = -2;
        data[927] = 94;
        data[928] = -14;
        data[929] = -5;
        data[930] = 62;
        data[931] = 54;
        data[932] = 79;
        data[933] = 107;
        data[934] = 54;
        data[935] = 8;
        data[936] = 82;
        data[937] = 82;
        data[938] = 86;
        data[939] = 37;
        data[940] = 123;
        data[941] = -104;
        data[942] = 7;
        data[943] = 50;
        data[944] = -77;
        data[945] = -123;
        data[946] = -128;
        data[947] = -49;
        data[948] = -1;
        data[949] = -50;
        data[950] = 8;
        data[951] = 29;
        data[952] = 119;
        data[953] = 45;
        data[954] = -90;
        data[955] = 116;
        data[956] = 97;
        data[957] = -113;
        data[958] = 107;
        data[959] = 67;
        data[960] = -38;
        data[961] = -103;
        data[962] = -106;
        data[963] = -19;
        data[964] = 108;
        data[965] = -73;
        data[966] = 116;
        data[967] = 2;
        data[968] = 31;
        data[969] = -43;
        data[970] = 33;
        data[971] = 117;
        data[972] = -4;
        data[973] = 6;
        data[974] = -49;
        data[975] = -62;
        data[976] = -125;
        data[977] = 13;
        data[978] = 51;
        data[979] = 77;
        data[980] = -3;
        data[981] = 18;
        data[982] = -104;
        data[983] = 20;
        data[984] = -116;
        data[985] = -36;
        data[986] = -122;
        data[987] = 119;
        data[988] = -31;
        data[989] = -71;
        data[990] = 10;
        data[991] = 14;
        data[992] = 79;
        data[993] = 84;
        data[994] = -14;
        data[995] = -51;
        data[996] = -108;
        data[997] = -62;
        data[998] = 41;
        data[999] = 28;
        data[1000] = -87;
        data[1001] = -116;
        data[1002] = 127;
        data[1003] = 124;
        data[1004] = 87;
        data[1005] = 89;
        data[1006] = 55;
        data[1007] = 27;
        data[1008] = 105;
        data[1009] = 75;
        data[1010] = -13;
        data[1011] = -82;
        data[1012] = 74;
        data[1013] = 37;
        data[1014] = -36;
        data[1015] = 52;
        data[1016] = -86;
        data[1017] = 90;
        data[1018] = 2;
        data[1019] = 59;
        data[1020] = -124;
        data[1021] = 30;
        data[1022] = 83;
        data[1023] = 69;
        data[1024] = 25;
        data[1025] = -30;
        data[1026] = -128;
        data[1027] = -54;
        data[1028] = -119;
        data[1029] = -31;
        data[1030] = -13;
        data[1031] = 10;
        data[1032] = -125;
        data[1033] = 71;
        data[1034] = 7;
        data[1035] = -30;
        data[1036] = -28;
        data[1037] = -14;
        data[1038] = -100;
        data[1039] = 25;
        data[1040] = 70;
        data[1041] = 117;
        data[1042] = 17;
        data[1043] = 41;
        data[1044] = 11;
        data[1045] = -27;
        data[1046] = -56;
        data[1047] = -34;
        data[1048] = -118;
        data[1049] = -51;
        data[1050] = 68;
        data[1051] = -29;
        data[1052] = -19;
        data[1053] = -65;
        data[1054] = 67;
        data[1055] = -77;
        data[1056] = -52;
        data[1057] = -34;
        data[1058] = 52;
        data[1059] = 94;
        data[1060] = 120;
        data[1061] = 41;
        data[1062] = 59;
        data[1063] = -90;
        data[1064] = 108;
        data[1065] = 38;
        data[1066] = 68;
        data[1067] = 95;
        data[1068] = -4;
        data[1069] = -53;
        data[1070] = -119;
        data[1071] = -24;
        data[1072] = 78;
        data[1073] = -7;
        data[1074] = -89;
        data[1075] = -109;
        data[1076] = -72;
        data[1077] = 116;
        data[1078] = 43;
        data[1079] = -103;
        data[1080] = 11;
        data[1081] = -2;
        data[1082] = -93;

    }

    /** Looks up the device entry in /id.ent that matches the screen size and key layout
       @return true if a matching entry was found */
    private boolean checkIdent(boolean do_reset) {
        // Each /id.ent record holds one skipped varint, a width, a height and ten key codes,
        // followed by eight trailing bytes. A record matches when its size equals the canvas and
        // its first four codes map to LEFT, RIGHT, UP and DOWN. For example, on a 240x320 canvas
        // only a 240x320 record with those four actions matches. With do_reset true, the first
        // record is taken even if it does not match, and entries 0 to 4 of keyCodes fall back to
        // the platform's defaults.
        byte i;
        boolean found = false;
        int width = getWidth();
        int height = getHeight();
        try {
            InputStream ds_input = Engine.openResource("/id.ent");
            // The first byte is the record count, so at most 255 records are scanned.
            int counter = ds_input.read();

            int m = 0;
            for (; m < counter; m++) {
                Engine.readVarInt(ds_input);
                int recordWidth = Engine.readVarInt(ds_input);
                int recordHeight = Engine.readVarInt(ds_input);
                // The codes are read into keyCodes even for records that are rejected, so after a
                // failed scan they hold the last record's values.
                for (i = 0; i < 10; i++) {
                    keyCodes[i] = Engine.readVarInt(ds_input);
                }
                // getGameAction throws IllegalArgumentException for an invalid key code; catching
                // it counts that record as not matching instead of ending the scan.
                try {
                    if (recordWidth == width && recordHeight == height) {
                        if (getGameAction(keyCodes[0]) == LEFT
                                && getGameAction(keyCodes[1]) == RIGHT
                                && getGameAction(keyCodes[2]) == UP
                                && getGameAction(keyCodes[3]) == DOWN) {
                            found = true;
                        }
                    }
                } catch (IllegalArgumentException e) {
                }
                // Skips the eight trailing bytes of a rejected record so the next read starts at
                // the next record.
                if (!found && !do_reset) {
                    ds_input.skip(8L);
                } else {
                    if (!found) {
                        keyCodes[0] = getKeyCode(LEFT);
                        keyCodes[1] = getKeyCode(RIGHT);
                        keyCodes[2] = getKeyCode(UP);
                        keyCodes[3] = getKeyCode(DOWN);
                        keyCodes[4] = getKeyCode(FIRE);
                    }
                    // The first trailing byte selects the device profile, and the bytes after it
                    // are read and discarded; break stops the scan at this record.
                    DeviceConfig.setProfile(ds_input.read());
                    ds_input.read();
                    ds_input.read();
                    ds_input.read();
                    ds_input.read();
                    ds_input.read();
                    ds_input.read();
                    break;
                }
            }
            ds_input.close();
        } catch (Exception e) {
        }
        // False when no record matched, even if do_reset applied the fallback codes, and also when
        // the resource could not be read.
        return found;
    }

    /** Loads the key map with the given id from /k.map
       @return True if the key map was found */
    public static boolean loadKeyMap(int mapId) {
        // Each /k.map record is one id byte followed by 81 map bytes, 3 codes for each of 27
        // groups. The scan reads ids until one equals mapId and returns false at end of stream.
        int mapCount = 0;
        int id = -1;
        try {
            InputStream loadStream = Engine.openResource("/k.map");

            for (; id != mapId;) {
                id = loadStream.read();
                if (id == -1) {
                    return false;
                }
                if (mapId != id) {
                    // Jumps over the 81 map bytes of a record with a different id, landing on the
                    // next id byte.
                    loadStream.skip(27 * 3);
                }
            }
            for (byte j = 0; j < 27 * 3; j++) {
                int a = loadStream.read();

                // Values from 1 up are 1-based references into keyCodes: for example, 3 becomes
                // keyCodes[2], the up key from /id.ent. Zero stays as an empty slot, and values of
                // 20 or more are stored as raw key codes.
                if (a < 20 && a != 0) {
                    a = keyCodes[a - 1];
                }
                keyMap[j] = (short) a;
            }
            loadStream.close();
            return true;
        } catch (Exception e) {
            // Any read error or bad index leaves keyMap partly filled and reports failure.
            return false;
        }
    }

    /** Constructor */
    public GameCanvas2() {
        // Game-phase constructor: it takes offscreen graphics, switches to full screen and
        // creates, but does not start, the loop thread.
        super(false);
        frameTimes = new int[16];
        graphics = getGraphics();

        setFullScreenMode(true);
        // Fresh arrays discard any key state recorded during the intro; loadKeyMap later fills
        // keyMap again.
        keyMap = new short[90];
        flags = new byte[33];
        flagsA = new byte[33];
        flagsB = new byte[33];
        gameThread = new Thread(this);
    }

    /** Starts the game thread */
    public final void initDefaults() {
        // Thread.start throws if the thread was already started, so a repeated call is ignored
        // here.
        try {
            gameThread.start();
        } catch (Exception exception) {
        }
    }

    private void tick() {
    }

    /** Marks a gamekey
    @param keycode A key code
    @param down Either key is pressed or released */
    private static void markKeys(int keycode, byte down) {
        // Walks keyMap three entries at a time, so flgIdx equals keyIdx / 3. For example, a code
        // found at keyMap[7] selects group 2. Every group containing the code is marked, so one
        // key may drive several flags.
        byte flgIdx = 0;
        int keyIdx;

        // Zero is the empty marker in keyMap, so it is rejected before it can match empty slots.
        if (keycode == 0) {
            return;
        }
        if (down != 0) {
            for (keyIdx = 0; keyIdx
                    < keyMap.length; keyIdx += 3, flgIdx++) {
                if (keyMap[keyIdx] == keycode
                        || keyMap[keyIdx + 1]
                        == keycode || keyMap[keyIdx + 2]
                        == keycode) {
                    flags[flgIdx] = 1;
                    // Index 30 doubles as an any-key marker in flags and flagsA.
                    flags[30] = 1;
                    flagsA[flgIdx] = 1;
                    flagsA[30] = 1;
                    // Only groups 0 to 12 are recorded as the last key.
                    if (flgIdx < 13) {
                        lastKeyIndex = flgIdx;
                    }
                }
            }
        } else {
            for (keyIdx = 0; keyIdx
                    < keyMap.length; keyIdx += 3, flgIdx++) {
                if (keyMap[keyIdx] == keycode
                        || keyMap[keyIdx + 1]
                        == keycode || keyMap[keyIdx + 2]
                        == keycode) {
                    flags[flgIdx] = 0;
                    // Clearing index 30 on any release marks all keys as up in the live array,
                    // even if another mapped key is still held.
                    flags[30] = 0;
                    flagsB[flgIdx] = 1;
                    flagsB[30] = 1;
                }
            }
        }
    }

    /** Handles a pressed key
   * @param keycode key code */
    public final void onGameKeyPressed(int keycode) {
        // Without a connection, any key press stops the game loop; run() then pauses and quits on
        // its next pass.
        if (Engine.noConnection) {
            CGame.running = false;
            return;
        }
        // During the intro, currentTimeMs() returns 0, so this blocks keys only when startTime is
        // positive.
        if (startTime > currentTimeMs()) {
            clearFlags(false);
            return;
        }
        // Stamping the time of this key lets hideNotify and showNotify ignore the visibility
        // change that the key itself may cause.
        if (keycode == keyCodes[4]) {
            pauseTime = currentTimeMs();
        }
        markKeys(keycode, (byte) 1);
    }

    /** Handles a released key
   * @param keycode key code */
    public final void onGameKeyReleased(int keycode) {
        if (startTime > currentTimeMs()) {
            clearFlags(false);
            return;
        }
        markKeys(keycode, (byte) 0);
    }

    /** Clears key flags
   * @param keepPressed Keep pressed flag */
    public static void clearFlags(boolean keepPressed) {
        // Clears indexes 0 to 31 in all three arrays and leaves index 32 alone; with keepPressed,
        // index 31 keeps its value so a pending pause or resume marker survives.
        byte flgIdx = 0;

        for (; flgIdx < 32; flgIdx++) {
            if (flgIdx != 31 || !keepPressed) {
                flags[flgIdx] =
                        flagsA[flgIdx] = flagsB[flgIdx] = 0;
            }
        }
    }

    /** Resumes the game */
    private static void resume() {
        // Clears the key state but keeps index 31, then flags 30 and 31 in flagsB so game code can
        // see a resume edge.
        paused = false;
        clearFlags(true);
        flagsB[31] = 1;
        flagsB[30] = 1;
        // Restores the sound setting saved by pause(); with nothing saved, the current setting
        // stays.
        if (savedSoundState != -1) {
            CGame.soundEnabled = (savedSoundState != 0);
        }
        savedSoundState = -1;
        // Lets the audio object apply the restored setting right away.
        if (CGame.audio != null) {
            CGame.audio.update();
        }
        painting = false;
        paused = false;
    }

    /** Pauses the game */
    public static void pause() {
        // Marks 30 and 31 in flagsA as a pause edge, the press-side counterpart of the marks
        // resume() sets in flagsB.
        clearFlags(true);
        flagsA[31] = 1;
        flagsA[30] = 1;
        paused = true;
        // Only the first pause saves the setting. For example, with sound on, two pauses in a row
        // save 1 once and mute, so resume() still restores sound on.
        if (savedSoundState == -1) {
            savedSoundState = (byte) (CGame.soundEnabled ? 1
                    : 0);
            CGame.soundEnabled = false;
        }
        if (CGame.audio != null) {
            CGame.audio.update();
        }
    }

    protected final void showNotify() {
        // Engine.ignoreVisibility turns off the automatic resume.
        if (Engine.ignoreVisibility) {
            return;
        }
        // A show within 50 ms of pressing keyCodes[4] does not resume; the press and its
        // visibility change are treated as one action.
        if (pauseTime + 50 > currentTimeMs()) {
            return;
        }
        // Resets the clip to the full canvas before resuming.
        graphics.setClip(0, 0, getWidth(), getHeight());
        resume();
    }

    protected final void hideNotify() {
        // The first hide while appState is 1 only moves the state to 2 without pausing, so the
        // hide that follows the intro handoff is absorbed.
        if (appState == 1) {
            appState++;
            return;
        }
        if (Engine.ignoreVisibility) {
            return;
        }
        // Hides within one second of the keyCodes[4] press are not treated as interruptions.
        if (pauseTime + 1000 > currentTimeMs()) {
            return;
        }
        pause();
    }

    /** Draws a frame */
    public final void repaintFrame() {
        // Draws into the offscreen buffer and then shows it through flushGraphics.
        renderContent(graphics);
        flushGraphics();
    }

    /** Paint graphics */
    public final void renderContent(Graphics g) {
		// Intro paint: it runs one string through decodeString per call, clears to black and
		// centers the logo when one was unpacked.
		if (appState < 1) {
			if (stringIndex < 20) {
				strings[stringIndex] = decodeString(strings[stringIndex]);
				stringIndex++;
			}
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			if (logo != null) {
				g.drawImage(logo, (getWidth() / 2), (getHeight() / 2), Graphics.HCENTER	| Graphics.VCENTER);
			}
			return;
		}
		else {
			try {
			// Connection-failure screen: it word-wraps the message to the canvas width, centers
			// each line and draws nothing else.
			if (Engine.noConnection) { // no con
				String msg = "There is no internet connection available.\nLeaving now.";
	
				if (Engine.noConnection) {
					final int OFFSET = 30;
					// Line height comes from the medium system font, so the row limit depends on
					// the device font.
					Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
					g.setFont(f);
					final int TEXT_SIZE = f.getHeight();
	
					// pieces has room for one row per font height of canvas height. For example,
					// 320 / 16 gives 20 rows.
					int row = 0;
	
					// String with break characters
					String longString = msg;
	
					// String array for the single lines
					String[] pieces = new String[getHeight() / TEXT_SIZE];
	
					// The rolling pointer
					int endIndex = 0;
	
					// Loop it
					while (true) {
						// Grows the candidate line one character at a time; a line is cut when it
						// plus a 30-pixel margin gets wider than the canvas, or when a newline is
						// reached.
						endIndex++;
						int diff = f.charsWidth(longString.toCharArray(), 0, endIndex)
								+ OFFSET;
	
						if (endIndex >= longString.length()) {
							break;
						}
	
						// When only the last row is left, the rest of the text goes into it
						// unwrapped.
						if (row == pieces.length - 1) {
							break;
						}
	
						if (diff <= getWidth()
								&& longString.charAt(endIndex) != '\n') {
							continue;
						}
	
						// Break the line at the last space or line break
						for (int j = endIndex; j > 0; j--) {
							// Backs up from the overflow point to the nearest space or newline,
							// ends the row there, drops that separator and starts again on the
							// rest. If no separator is found, the line keeps growing.
							if (longString.charAt(j) == ' '
									|| longString.charAt(j) == '\n') {
								pieces[row++] = longString.substring(0, j);
								longString = longString.substring(j + 1);
								endIndex = 0;
								break;
							}
						}
					}
	
					// Whatever text remains after the loop becomes the final row.
					pieces[row++] = longString;
	
					g.setClip(0, 0, getWidth(), getHeight());
	
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.setColor(255, 255, 255);
	
					// Starts half the height of row + 1 lines above center, because y is advanced
					// before each row is drawn. For example, with 2 rows, 16-pixel lines and a
					// 320-pixel canvas, y starts at 136 and the rows are drawn at 152 and 168.
					int y = (getHeight() / 2)
							- (((row + 1) * (TEXT_SIZE))) / 2;
	
					for (int i = 0; i < row; i++) {
						char[] chars = pieces[i].toCharArray();
	
						int x = (getWidth() / 2)
								- (f.charsWidth(chars, 0, chars.length) / 2);
						y += TEXT_SIZE;
						g.drawChars(chars, 0, chars.length, x, y, 0);
					}
	
					return;
				}
			}
	
			// Clears the whole canvas to white once on the first game-phase paint.
			if (firstPaint) {
				g.setClip(0, 0, getWidth(), getHeight());
				if (firstPaint) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0x000000);
				}
				g.fillRect(0, 0, getWidth(), getHeight());
				firstPaint = false;
			}
	
			if (CGame.running) {
				// While the engine is loading, only the scrolling background and the progress bar
				// are drawn into gameScreen, which is then copied to the canvas.
				if (Engine.loading) {
					if (gameScreen != null) {
						ClipGraphics cg = gameScreen;
	
						// scrolling background
						if (Engine.scrollBackground && Screen.background != null) {
							int pos = Engine.scrollBase;
							int num_bgs = Engine.backgroundCount;
							int bgtile_height = Engine.tileHeight;
	
							// Looping mode steps the offset by one tile per paint and wraps it.
							// For example, with 16-pixel tiles and 4 backgrounds, scrollPos runs
							// base, base+16, base+32, base+48, then base again. A new base
							// restarts at offset 0.
							if (Engine.loopScroll) {
								if (pos != scrollLast) {
									scrollOffset = 0;
								}
	
								scrollLast = pos;
								scrollPos = pos + scrollOffset;
	
								scrollOffset += bgtile_height;
	
								if (scrollOffset >= bgtile_height * num_bgs) {
									scrollOffset = 0;
								}
	
								if (scrollOffset < 0) {
									scrollOffset = bgtile_height * (num_bgs - 1);
								}
							} else {
								// Progress mode moves the start row with load progress. For
								// example, a base of 0, 4 backgrounds and 50 percent give row 2.
								// Zero, or any row past all tiles, falls back to the base.
								scrollPos = (pos + (num_bgs
										* Engine.loadProgress / 100));
	
								if (scrollPos == 0) {
									scrollPos = pos;
								}
	
								if (scrollPos >= bgtile_height * num_bgs) {
									scrollPos = pos;
								}
							}
	
							cg.setClip(0, 0, getWidth(),
									getHeight());
	
							final int BG_WIDTH = Engine.bgWidth;
							final int BG_POS_X = Engine.bgPosX;
	
							// Paints tileHeight consecutive background rows starting at scrollPos,
							// skipping row 0, and leaves scrollPos after the last one.
							for (int i = 0; i < Engine.tileHeight; i++) {
								if (scrollPos == 0) {
									++scrollPos;
								}
	
								Screen.background.paint(cg, scrollPos, BG_WIDTH, BG_POS_X,
										false);
								++scrollPos;
							}
						}
	
						// loading progress bar
						if (Engine.showProgress) {
							int scWidth = Engine.screenWidth;
							int scHeight = Engine.screenHeight;
	
							// The box spans the screen minus the left and right margins.
							int boxWidth = scWidth - Engine.progressLeft - Engine.progressRight;
							// The bar's y coordinate: the screen height minus twice the bottom
							// margin.
							int barY = scHeight - 2 * Engine.progressBottom;
	
							// The fill covers the box interior, minus a border on each side, in
							// proportion to progress. For example, a 200-pixel box with a 2-pixel
							// border at 50 percent fills 98 pixels.
							int progressWidth = (boxWidth - (Engine.progressBorder << 1))
									* Engine.loadProgress / 100;
	
							cg.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
	
							// Optionally clears the box area first, so an earlier, wider bar does
							// not show through.
							if (Engine.clearProgress) {
								cg.setColor(0, 0, 0);
	
								cg.fillRect(Engine.progressLeft, barY, boxWidth,
										Engine.progressHeight);
							}
	
							cg.setColor(Engine.progressRed, Engine.progressGreen, Engine.progressBlue);
	
							// The outline sits one pixel outside the box on every side.
							cg.drawRect(Engine.progressLeft - 1,
									barY - 1, boxWidth + 1, Engine.progressHeight + 1);
	
							cg.setColor(0, 0, 0);
	
							cg.fillRect(Engine.progressLeft + Engine.progressBorder,
									barY + Engine.progressBorder, boxWidth - (Engine.progressBorder << 1) - 1,
									Engine.progressHeight - (Engine.progressBorder << 1) - 1);
	
							// The fill colour sets only the red channel, from Engine.progressFill.
							cg.setColor(Engine.progressFill, 0, 0);
	
							cg.fillRect(Engine.progressLeft + Engine.progressBorder,
									barY + Engine.progressBorder, progressWidth - 1,
									Engine.progressHeight - (Engine.progressBorder << 1) - 1);
						}
	
						gameScreen.drawTo(g, 0, 0, 0, 0, gameScreen.width, gameScreen.height);
					}
					// Returns even when gameScreen is null, so no game frame is drawn while
					// loading.
					return;
				}
	
				// Game frames are drawn only after setup, and never while another paint is
				// running.
				if (setupDone && !painting) {
					painting = true;
					try {
						// The engine renders the next frame into gameScreen only while the player
						// is active; otherwise the previous contents are shown again.
						if (Engine.playerActive) {
							Engine.decodeFrame(gameScreen);
						}
	
						// Counts paints in one-second windows, restarting the count when more than
						// 999 ms have passed.
						fpsWindowEnd = System.currentTimeMillis();
						fpsWindowCount++;
	
						if (fpsWindowEnd - fpsWindowStart > 999) {
							fpsWindowCount = 0;
							fpsWindowStart = System.currentTimeMillis();
						}
	
						g.setClip(0, 0, getWidth(), getHeight());
	
						// Copies only the logical screen area, Engine.screenWidth by
						// Engine.screenHeight, from the offscreen surface.
						if (gameScreen != null) {
							gameScreen.drawTo(g, 0, 0, 0, 0, Engine.screenWidth, Engine.screenHeight);
						}
						// The overlay is drawn straight onto the canvas graphics, after and on top
						// of the game frame.
						if (Engine.overlay && Engine.playerActive) {
							Engine.selectOverlay(Screen.overlayId);
							Engine.drawOverlay(null, g, null);
						}
						painting = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			} catch (Exception x) {
				// Any failure during a paint drops that frame silently.
				return;
			}
		}
    }

    /** Mainloop callback */
    public final void run() {
		// Intro loop: only iterations that run while the canvas is shown add to loopCounter, and
		// each adds sleepMs however long it took. For example, 2048 / 64 gives 32 counted passes.
		// Each pass sleeps the rest of its 64-ms step.
		if (appState < 1) {
			while (loopCounter < maxLoops) {
				if (isShown()) {
					long check = System.currentTimeMillis();
	
					tick();
					refresh();
	
					// Makes any pending repaint run before the step is timed.
					serviceRepaints();
	
					int delayms = (int) (System.currentTimeMillis() - check);
					if (delayms < sleepMs) {
						try {
							Thread.sleep(sleepMs - delayms);
						} catch (Exception exception) {
						}
						loopCounter += sleepMs;
					} else {
						loopCounter += sleepMs;
					}
				}
			}
			// Raising appState to 1 switches on currentTimeMs and getResource before the MIDlet
			// builds the game. A failure in the handoff is ignored.
			advanceState();
			try {
				finishIntro();
			} catch (Exception x) {
			}
			return;
		}
	
		// One-time game setup. It runs on the first pass, which comes from gameThread.
		if (!setupDone) {
			setFullScreenMode(true);
			Engine.stateBuffer = new byte[60];
			Engine.currentState = -1;
	
			clearFlags(false);
			Engine.init();
			CGame.running = true;
	
			identTime = System.currentTimeMillis();
			// First looks for an exact device match. If none is found, it applies the first record
			// with default direction keys.
			if (!checkIdent(false)) {
				System.err.println("ident failed");
				checkIdent(true);
			}
	
			// Map 0 is resolved against the keyCodes chosen just before, so the ident step must
			// run first.
			loadKeyMap(0);
			CGame.setup();
	
			Engine.displayWidth = (getWidth());
			Engine.displayHeight = (getHeight());
	
			if (Engine.screenWidth == 0) {
				Engine.screenWidth = Engine.displayWidth;
			}
	
			if (Engine.screenHeight == 0) {
				Engine.screenHeight = Engine.displayHeight;
			}
			// The logical screen is the display divided by Engine.scale; for example, a 240-pixel
			// width at scale 2 gives 120.
			Engine.screenWidth = Engine.displayWidth / Engine.scale;
			Engine.screenHeight = Engine.displayHeight / Engine.scale;
			Engine.offsetX = 0;
			Engine.offsetY = 0;
	
			clearFlags(false);
	
			Screen.init();
	
			setupDone = true;
		}
	
		try {
			if (!initialized) {
				initialized = true;
			}
	
			long start = System.currentTimeMillis();
	
			// While paused and visible, waits one second and retries showNotify, which resumes
			// unless its own checks refuse.
			if (paused && CGame.canvas.isShown()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
				showNotify();
			}
	
			if (needsUpdate) {
				Engine.update();
			}
	
			// Counts frames per second: every time more than 999 ms have passed, the count goes
			// into fps and starts again.
			frameTime = System.currentTimeMillis();
			frameCounter++;
	
			if (frameTime - lastFpsTime > 999) {
				fps = (int) frameCounter;
				frameCounter = 0;
				lastFpsTime = System.currentTimeMillis();
			}
	
			final int FRAME_WINDOW = 16;
			/* Rolling sum of the last fps values */
			frameIndex++;
			frameIndex &= FRAME_WINDOW - 1;
			fpsSum -= frameTimes[frameIndex];
			fpsSum += fps;
	
			frameTimes[frameIndex] = fps;
	
			repaintFrame();
	
			lastTick = System.currentTimeMillis();
	
			// Waits for the rest of the 83-ms frame period, but never less than 5 ms. For example,
			// a 30-ms frame waits 53 ms, and a 100-ms frame waits 5 ms.
			long fd = frameDelay - (lastTick - start);
	
			if (fd <= 5) {
				fd = 5;
			}
	
			long toTime = System.currentTimeMillis() + fd;
	
			// Yields in a loop rather than sleeping, so the wait ends as soon as the deadline
			// passes.
			do {
				Thread.yield();
			} while (System.currentTimeMillis() <= toTime);
	
			// The next frame is queued on the display's event thread, so every later run() call
			// happens there, after pending paints.
			if (CGame.running) {
				CGame.display.callSerially(this);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached when the game stops or a frame throws: the game pauses, saving the sound
		// setting, and then quits.
		pause();
		CGame.quit();
    }

    /**
     * Builds and then starts the game on the owning MIDlet, which must be a CGame; run() catches
     * the failure if it is not.
     */
    public void finishIntro() {
        ((CGame) midlet).initGame();
        ((CGame) midlet).startGame();
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // When the media device becomes unavailable, a quick pause and resume makes audio.update
        // apply the saved sound setting again.
        if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
            try {
                pause();
                Thread.sleep(100);
                resume();
            } catch (InterruptedException ie) {
            }
        }
    }

    private void initRc4(byte[] key) {
        // RC4 key schedule: it starts from the identity permutation and swaps each entry with one
        // chosen from the running sum of state and key bytes. Signed byte values still give the
        // right index, because only the sum mod 256 matters after masking with 0xff. The stream
        // positions restart at 0.
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + rc4State[i] + key[i % key.length]) & 0xff;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hashes the bytes of a string.
     */
    private static final int hashString(String str) {
        // Walks the bytes from last to first, computing hash = hash * 147 XOR byte, with * binding
        // before XOR. For example, a single byte 65 gives 147 * 147 = 21609, and 21609 XOR 65 =
        // 21544. Bytes of 128 or more are negative and sign-extend before the XOR. getBytes uses
        // the platform's default encoding.
        int hashItem = 147;

        byte[] chars = str.getBytes();
        try {
            int length = chars.length;

            for (; length > 0; length--) {
                hashItem = hashItem * 147 ^ chars[length - 1];
            }
        } catch (Exception e) {
        }
        return hashItem;
    }

    /** @return Time in ms */
    public static long currentTimeMs() {
        // Before the intro ends, every time check in this class sees 0.
        if (appState >= 1) {
            return System.currentTimeMillis();
        }
        return 0;
    }

    private static int appState;

    /** get a resource from the jar file */
    public static InputStream getResource(Class cls, String filename) {
        // Returns null before the intro ends. Without a class, a relative name gets a leading
        // slash, so "a.png" becomes "/a.png", and it is looked up from the root.
        if (appState >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(filename);
            } else {
                if (!filename.startsWith("/")) {
                    filename = "/" + filename;
                }
                return "".getClass().getResourceAsStream(filename);
            }
        } else {
            return null;
        }
    }

    /**
      * Decodes an obfuscated string.
      */
    private String decodeString(String s) {
        // Each character becomes (c - 1) XOR its position. For example, code 100 at position 2
        // gives 99 XOR 2 = 97. The output has the same length as the input.
        char[] arr = new char[s.length()];

        s.getChars(0, s.length(), arr, 0);
        char key = 0;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (char) (((arr[i] - 1) ^ key++));
        }
        return new String(arr);
    }

    private static int seedA = 1955452754;
    private static long seedB = 3172581;
    private static int seedC = 19526;
    private static long seedD = -93731927;
    private static int seedE = 466737406;
    private static long seedF = -1597112596;
    private static int seedG = -1256792633;
    private static long seedH = 3172254;
    private static int seedI = 1402502940;
    private static long seedJ = -106482985;
    private static int seedK = -1620181059;
    private static long seedL = 183730398;
    private static int seedM = -136150828;
    private static long seedN = 19526;
    private static int seedO = -108681091;
    private static long seedP = -1484669029;

    public static boolean checkSeedU() {
        // True when seedP differs from the hash of strings[15] minus loopCounter. The int hash is
        // widened to long before the subtraction, and strings[15] must already hold a value.
        if (seedP != (hashString(strings[15]) - loopCounter)) {
            return true;
        }
        return false;
    }

    private static int seedQ = -1620181059;
    private static long seedR = 456141970;
    private static int seedS = -1620181059;
    private static long seedT = 1333439271;

    public static boolean checkSeedP() {
        // Same test as checkSeedU, but against seedF and strings[5].
        if (seedF != (hashString(strings[5]) - loopCounter)) {
            return true;
        }
        return false;
    }

    /**
     * Decoded by initData from the package bytes that follow the string table, and drawn centered
     * on every intro paint.
     */
    private Image logo;

    /**
     * Decrypts the data.
     */
    private byte[] decryptData(byte[] seedData, byte[] result) {
        // check min length 1+7+20+8 and version
        int length = result.length;
        // Byte 0 is the format byte and bytes 1 to 7 are a clear header; everything after byte 7
        // is RC4-encrypted.
        if (length >= 36 && result[0] == dataVersion) {
            // initialize rc4 with sha1-digested key
            sha1Reset();
            sha1Update(result, 1, 7);
            sha1Update(seedData, 0, seedData.length);
            initRc4(sha1Digest());
            // decrypt header+package+checksum block
            byte[] decrypted = new byte[length - 1 - 7];
            // Decrypts everything after the eight clear bytes, so decrypted has length minus 8
            // bytes; 1083 bytes give 1075.
            rc4Crypt(result, 8, decrypted, 0, decrypted.length);
            // sha1Digest releases the hash buffers, so a reset is needed before the integrity
            // hash.
            sha1Reset();
            sha1Update(result, 0, 1 + 7);
            // The integrity hash covers the eight clear bytes plus the decrypted bytes except the
            // last 20, which must equal that digest exactly.
            sha1Update(decrypted, 0, decrypted.length - 20);
            byte[] hash = sha1Digest();
            for (int i = 0; i < 20; i++) {
                if (hash[i] != decrypted[decrypted.length - 20 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            // get size
            int packageSize = readInt(decrypted, 0);
            int packageMode = readInt(decrypted, 4);
            byte[] packageData = new byte[packageSize];
            if (packageMode == -1) {
                // Copies everything between the eight decrypted header bytes and the 20-byte
                // digest: length - 36 bytes, so 1083 gives 1047. The copy throws if the declared
                // size is smaller than that.
                System.arraycopy(decrypted, 7 + 1, packageData, 0, length - 36);
            } else {
                throw new IllegalArgumentException();
            }
            return packageData;
        }
        // Too short a block or a different format byte rejects the input the same way as a failed
        // digest.
        throw new IllegalArgumentException();
    }

    private static int readInt(byte[] result, int p) {
        // Reads four bytes big-endian, masking each one so a negative byte does not sign-extend;
        // for example, bytes 0, 0, 1, 2 give 258.
        return (result[p] & 0xff) << 24 | (result[p + 1] & 0xff) << 16
                | (result[p + 2] & 0xff) << 8 | (result[p + 3] & 0xff);
    }

    private byte[] loadData() {
        try {
            // The 16-byte key joins two decoded 8-character strings. If either gives fewer than 8
            // bytes, the copy throws and null is returned.
            byte[] dataKey = new byte[16];  // decoded key
            System.arraycopy(decodeString("72e4688@").getBytes(), 0, dataKey, 0, 8);
            System.arraycopy(decodeString("e72<5374").getBytes(), 0, dataKey, 8, 8);
            byte[] unpacked = decryptData(dataKey, data);
            return unpacked;
        } catch (Exception ex) {
            return null;
        }
    }

    private void advanceState() {
        // Moves from 0 to 1 at the end of the intro; hideNotify later moves 1 to 2.
        appState++;
    }

    /**
     * Unpacks the strings and the logo image from the data section.
     */
    private void initData() {
        try {
            // A null result from loadData makes readInt throw, which ends in the catch below.
            data = loadData();
            int p = 0;
            // The package starts with 20 four-byte ints, one per strings entry, and each entry
            // gets the decimal text of its int; p ends at 80.
            for (int i = 0; i < strings.length; i++) {
                int len = readInt(data, p);
                p += 4;
                strings[i] = "" + len;
            }
            // The bytes after the table are decoded as the logo image.
            logo = Image.createImage(data, p, data.length - p);
            // Drops the package once it is unpacked, so the static block cannot be unpacked a
            // second time.
            data = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception x) {
            // Any unpacking failure ends the MIDlet.
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Resets the SHA-1 state.
     */
    private void sha1Reset() {
        // Loads the standard SHA-1 initial chaining values, written as signed ints, and gives the
        // buffers back after sha1Finish released them.
        sha1H0 = 1732584193;
        sha1H1 = -271733879;
        sha1H2 = -1732584194;
        sha1H3 = 271733878;
        sha1H4 = -1009589776;
        byteCount = 0;
        blockLength = 0;
        block = new byte[64];
        words = new int[80];
    }

    /**
     * Writes an int value to a byte array, big endian.
     */
    private static void writeInt(byte[] b, int p, int value) {
        // Stores the value big-endian; for example, 0x01020304 becomes bytes 1, 2, 3, 4.
        b[p + 0] = ((byte) (value >>> 24));
        b[p + 1] = ((byte) (value >>> 16));
        b[p + 2] = ((byte) (value >>> 8));
        b[p + 3] = ((byte) value);
    }

    private void sha1Block(byte[] block, int offset) {
        int[] w = words;
        // Builds 16 big-endian words from the block. The first byte needs no mask, because
        // shifting it left 24 discards its sign bits.
        for (int i = 0; i < 16; i++) {
            w[i] = block[offset + 0] << 24 | (block[offset + 1] & 0xff) << 16
                    | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            offset += 4;
        }
        // Expands to 80 words, each the XOR of four earlier words rotated left by one bit.
        for (int i = 16; i < 80; i++) {
            int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (t << 1) | (t >>> 31);
        }
        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;

        int i = 0;
        // Rounds 0 to 19 choose bits of c or d based on b; each round rotates a left by 5 and b
        // left by 30 before shifting the five words down.
        for (; i < 20; i++) {
            int temp = ((a << 5) | (a >>> 27)) + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Rounds 20 to 39 use the parity of b, c and d with their own constant.
        for (; i < 40; i++) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Rounds 40 to 59 take the majority of b, c and d; the constant is written negative
        // because it does not fit a positive int.
        for (; i < 60; i++) {
            int temp = ((a << 5) | (a >>> 27)) + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Rounds 60 to 79 use parity again with the last constant.
        for (; i < 80; i++) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }

        // Adds this block's result into the chaining words; int overflow gives the required mod
        // 2^32 addition.
        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        // Counts 512 bits per compressed block.
        byteCount += 512;
    }

    /**
     * Finishes the hash computation and stores the result in a byte array.
     */
    private final void sha1Finish(byte[] out, int outOffset) {
        byte[] block = this.block;
        // With the buffer already released, the hash is not padded again and the stored result is
        // simply written out again.
        if (block != null) {
            int bl = blockLength;
            // Total message length in bits. For example, 23 bytes gives 184.
            long bitCount = byteCount + (bl << 3);

            // append padding
            block[bl++] = -128;
            // The 0x80 byte may leave no room for the 8-byte length. For example, with 60 bytes
            // buffered the marker lands at 60, the block is zero-filled and compressed, and the
            // length goes into a fresh block. With 55 buffered, the marker ends at 56 and the
            // length still fits.
            if (bl > 56) {
                while (bl < 64) {
                    block[bl++] = 0;
                }
                sha1Block(block, 0);
                bl = 0;
            }
            while (bl < 56) {
                block[bl++] = 0;
            }

            // append length
            writeInt(block, 56, (int) (bitCount >> 32));
            writeInt(block, 60, (int) bitCount);

            sha1Block(block, 0);
            // Releasing the buffers means a reset is needed before the next hash.
            this.block = null;
            this.words = null;
        }
        // The digest is the five chaining words, big-endian, 20 bytes in all.
        writeInt(out, outOffset, sha1H0);
        writeInt(out, outOffset + 4, sha1H1);
        writeInt(out, outOffset + 8, sha1H2);
        writeInt(out, outOffset + 12, sha1H3);
        writeInt(out, outOffset + 16, sha1H4);
    }

    /**
     * Finishes the hash computation and returns the computed hash.
     */
    private final byte[] sha1Digest() {
        // Returns a new 20-byte array; the hash state is spent afterwards.
        byte[] b = new byte[20];
        sha1Finish(b, 0);
        return b;
    }

    /**
     * Updates the hash with the bytes from the given array.
     */
    private final void sha1Update(byte[] data, int offset, int length) {
        // First tops up a partly filled buffer; when the input can complete it, the full block is
        // compressed. For example, 7 buffered bytes plus 16 more stay buffered as 23.
        if (blockLength > 0) {
            int remaining = 64 - blockLength;
            if (length >= remaining) {
                System.arraycopy(data, offset, block, blockLength, remaining);
                sha1Block(block, 0);
                offset += remaining;
                length -= remaining;
                blockLength = 0;
            }
        }
        // Whole 64-byte blocks are compressed straight from the caller's array without copying.
        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        // Any leftover bytes, fewer than 64, wait in the buffer for later input or for sha1Finish.
        System.arraycopy(data, offset, block, blockLength, length);
        blockLength += length;
    }

    /**
     * Performs actual RC4 processing using the current state.
     */
    private void rc4Crypt(byte[] in, int inPos, byte[] out, int outPos,
            int length) {
        // RC4 keystream: it steps i, adds the state at i to j, swaps those two entries, and XORs
        // each input byte with the entry at their sum, masked to 0 to 255. The same call encrypts
        // or decrypts, and the positions are stored back for the next call.
        int i = rc4I;
        int j = rc4J;
        for (int k = 0; k < length; k++) {
            i = (i + 1) & 0xff;
            j = (j + rc4State[i]) & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
            out[outPos + k] = (byte) (in[inPos + k]
                    ^ rc4State[(rc4State[i] + rc4State[j]) & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Creates the intro canvas for the given MIDlet and shows it.
     */
    public GameCanvas2(MIDlet owner) {
        // Intro constructor: it sets a 64-ms step and a 2048 budget, resets the shared counter and
        // unpacks the data block before showing this canvas. initData may already have destroyed
        // the MIDlet by the time it is shown.
        super(false);
        sleepMs = 4 * 16;
        maxLoops = 256 * 8;
        loopCounter = 0L;
        midlet = owner;
        initData();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startIntro() {
        // Runs run() on a new thread; appState is still below 1 here, so the thread takes the
        // intro path.
        new Thread(this).start();
    }
}
