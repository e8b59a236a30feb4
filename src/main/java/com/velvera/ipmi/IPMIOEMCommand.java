/*
 * Builds OEM IPMI requests, sends them through the inherited ipmiInterface and turns the replies
 * into booleans, byte arrays, strings and NetworkInfo records. The low-level *Command methods each
 * fill an IPMIMessage with a fixed pair of bytes, mostly 0xc0 plus a per-request code, and
 * optional data. The public wrappers then check for a null reply and a nonzero completionCode
 * before reading fixed offsets of data. Board identification chains getProductID into the
 * idToBoard lookup. Backup and restore move KIRAConfiguration data with a trailing 4-byte CRC
 * between the BMC and a file. ipmiInterface must be set, through the constructor or
 * setIPMIInterface, before any command method runs.
 */
package com.velvera.ipmi;

import com.velvera.ipmi.algo.AES_CBC_128;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedList;

/**
 * The Class IPMIOEMCommand.
 * <p>
 * Wraps OEM IPMI commands as typed results. Most methods post failures to MessageCenter and return
 * null, false or 0, but the IPv6 and fan-mode methods throw IPMIException instead.
 * <p>
 * OEM wrappers over IPMICommand. Methods differ in how they report failure: null, false, -1 or
 * IPMIException. Check each one before relying on it.
 */
public class IPMIOEMCommand extends IPMICommand {

	/** The Constant SIM_LAN_ETH0. */
	public static final byte SIM_LAN_ETH0 = 0x01;

	/** The Constant SIM_LAN_ETH1. */
	public static final byte SIM_LAN_ETH1 = 0x02;

	/** The Constant SIM_LAN_TCO_FML. */
	public static final byte SIM_LAN_TCO_FML = 0x03;

	/** The Constant SIM_LAN_MCP55. */
	public static final byte SIM_LAN_MCP55 = 0x04;

	/** The Constant SIM_LAN_ECO_I2C. */
	public static final byte SIM_LAN_ECO_I2C = 0x05;

	/** The Constant SIM_LAN_TYPE_DEDICATED. */
	public static final byte SIM_LAN_TYPE_DEDICATED = 0x00;

	/** The Constant SIM_LAN_TYPE_SHARED. */
	public static final byte SIM_LAN_TYPE_SHARED = 0x01;
	/**
	 * Held in a static field, so a single AES_CBC_128 object and the two 16-byte arrays below are
	 * shared by every IPMIOEMCommand instance rather than created per object.
	 */
	static AES_CBC_128 aes = new AES_CBC_128();
	static byte iv[] = new byte[16];
	static byte key[] = new byte[16];


	/**
	 * Each row holds the model name at [0], two hex strings at [1] and [2] whose first bytes are
	 * compared with the product ID bytes, and an optional link at [3].
	 */
        public static String idToBoard[][] = {
            {"H14SST-G", "1D", "79"},
            {"X14SAE-F", "1D", "78"},
            {"X14SAE", "1D", "77"},
            {"X14DBG-MAP", "1D", "76"},
            {"B14SBE-CPU-AP ", "1D", "75"},
            {"AOM-BPN-MC301", "1D", "74"},
            {"X14DBG-DAP", "1D", "73"},
            {"H14DSG-OD", "1D", "72"},
            {"B14DBE", "1D", "71"},
            {"B14DBT", "1D", "70"},
            {"H14DST-G", "1D", "6F"},
            {"H13SRE", "1D", "6E"},
            {"X14SBSC", "1D", "6D"},
            {"H14DSG-O-CPU", "1D", "6C"},
            {"H14SHM", "1D", "6B"},
            {"G2DMH-GI", "1D", "6A"},
            {"X14DBI-T", "1D", "69"},
            {"B14SBE", "1D", "68"},
            {"AOM-SCM-DCX6", "1D", "67"},
            {"A4SAP-H/-E/-L-WOHS", "1D", "66"},
            {"AOM-SCM-NV2", "1D", "65"},
            {"AOM-SCM-DC6", "1D", "64"},
            {"AOC-S200GCN-I1C", "1D", "63"},
            {"AOC-A200GCN-I1CM", "1D", "62"},
            {"X14DBHM", "1D", "61"},
            {"A4SAN-H/-E/-L/-WOHS", "1D", "60"},
            {"SCC-A2NM2241GH-B1", "1D", "5F"},
            {"SAS3808", "1D", "5E"},
            {"SAS3808", "1D", "5D"},
            {"SAS3808", "1D", "5C"},
            {"SAS3808", "1D", "5B"},
            {"SAS3808", "1D", "5A"},
            {"SAS3808", "1D", "59"},
            {"SAS3808", "1D", "58"},
            {"SAS3808", "1D", "57"},
            {"SAS3808", "1D", "56"},
            {"X14DBG-GD", "1D", "55"},
            {"X13SEB-TF", "1D", "54"},
            {"AOM-GP805-LPIO", "1D", "53"},
            {"AOM-GP805-IO", "1D", "52"},
            {"X14DBG-DAP", "1D", "51"},
            {"X14DBG-AP", "1D", "50"},
            {"X13DEG-D", "1D", "4F"},
            {"AOC-G200G-B1C", "1D", "4E"},
            {"AOM-GP805-IO", "1D", "4D"},
            {"H13SVW-NT-OS1", "1D", "4C"},
            {"X14SBHM", "1D", "4B"},
            {"X14SBT-G", "1D", "4A"},
            {"X14SBW-F/-TF", "1D", "49"},
            {"X14SBH", "1D", "48"},
            {"AOM-SXM5-IO- CI061", "1D", "47"},
            {"AOM-PCIE5-GP402", "1D", "46"},
            {"X14SBM-TP4F", "1D", "45"},
            {"X14SBM-TF", "1D", "44"},
            {"H13QSH", "1D", "43"},
            {"AOC-S400G-b1C", "1D", "42"},
            {"AOC-A400G-b1CM", "1D", "41"},
            {"H14DSH", "1D", "40"},
            {"X13DEG-D", "1D", "3F"},
            {"X13SEW-TF-OS1", "1D", "3E"},
            {"SSE-C4732", "1D", "3D"},
            {"X14DBT-B", "1D", "3C"},
            {"G2DMH-G", "1D", "3B"},
            {"AOC-SLG4-4X4T", "1D", "3A"},
            {"AOC-A200G-B2CM", "1D", "39"},
            {"AOC-S200G-B2C", "1D", "38"},
            {"X14DBM-SP", "1D", "37"},
            {"AOM-DP801-SW", "1D", "36"},
            {"H13SRH", "1D", "35"},
            {"AOM-GP401-SW", "1D", "34"},
            {"X13SAW", "1D", "33"},
            {"X13DEG-R", "1D", "32"},
            {"G1SMH-G", "1D", "31"},
            {"B3SD1-20C-25G", "1D", "30"},
            {"H13SRA-T/TF", "1D", "2F"},
            {"X13DEG-PVC", "1D", "2E"},
            {"X13SET-PT", "1D", "2D"},
            {"X13DEG-M", "1D", "2C"},
            {"B3SD1", "1D", "2B"},
            {"H13DSG-OM", "1D", "2A"},
            {"H13DSG-O-CPU-GI029", "1D", "29"},
            {"X13SRN-H/-E/-WOHS", "1D", "28"},
            {"X14DBM-AP", "1D", "27"},
            {"AOM-SXM5-IOF", "1D", "26"},
            {"AOM-SXM5-IO", "1D", "25"},
            {"AOM-PCIe5-418P-1", "1D", "24"},
            {"B4SC1-CPU", "1D", "23"},
            {"H13SVW-N/NT", "1D", "22"},
            {"X13SEVR-SP13F", "1D", "21"},
            {"B13SEG", "1D", "20"},
            {"AOM-528G-FAN-CAS2", "1D", "1F"},
            {"AOM-GP801-SW", "1D", "1E"},
            {"AOM-SXM5-IO", "1D", "1D"},
            {"H13DSG-O-CPU-D", "1D", "1C"},
            {"X13SCD-F", "1D", "1B"},
            {"X13SCL-F", "1D", "1A"},
            {"R12SPD-R", "1D", "19"},
            {"X13DEG-OA-IN001", "1D", "18"},
            {"X13DEH", "1D", "17"},
            {"H13SSF", "1D", "16"},
            {"X13DAI-T", "1D", "15"},
            {"X13DEG-OAD", "1D", "14"},
            {"H12SSG-ANP6", "1D", "13"},
            {"AOC-STG-b2TA", "1D", "12"},
            {"AOC-A25G-b2SMA", "1D", "11"},
            {"G1SMH", "1D", "10"},
            {"H13SSFR", "1D", "0F"},
            {"AOC-A25G7-N4SM", "1D", "0E"},
            {"AOC-S25G7-N4C", "1D", "0D"},
            {"AOC-A200G7-N2CM", "1D", "0C"},
            {"AOC-S200G7-N2C", "1D", "0B"},
            {"SAS 4016", "1D", "0A"},
            {"SAS 4016", "1D", "09"},
            {"SAS 4016 (AOC-S4016L-L16IR)", "1D", "08"},
            {"SAS 4016 (AOC-S4016L-L16IT)", "1D", "07"},
            {"SAS 4116", "1D", "06"},
            {"SAS 4116", "1D", "05"},
            {"SAS 4116", "1D", "04"},
            {"SAS 4116 (AOC-S4116L-H16IR)", "1D", "03"},
            {"X13SCW-F", "1D", "02"},
            {"AOC-S25G6-M2S", "1D", "01"},
            {"H13SSH", "1C", "9F"},
            {"C9Z790-CG/CGW", "1C", "9E"},
            {"X13SCH-F/-LN4F/-SYS", "1C", "9D"},
            {"X13SCL-IF", "1C", "9C"},
            {"X13SAV-PS", "1C", "9B"},
            {"AOC-GTG-b2T", "1C", "9A"},
            {"H13SRD-F", "1C", "99"},
            {"AOM-PTG-B2T", "1C", "98"},
            {"H13SAE-MF", "1C", "97"},
            {"B4SA1-CPU", "1C", "96"},
            {"SSC-A2NM2241-H1", "1C", "95"},
            {"SSC-A2NM2241G3-B1", "1C", "94"},
            {"X12STW-LN4F-II008", "1C", "93"},
            {"X12DPG-GD2", "1C", "92"},
            {"AOC-CTG-b2T", "1C", "91"},
            {"B13DEE", "1C", "90"},
            {"X12DPG-OA6-GD2", "1C", "8F"},
            {"R13SPD", "1C", "8E"},
            {"AOC-ATG-i8SU-CP022", "1C", "8D"},
            {"X13SEED-F/SF", "1C", "8C"},
            {"X12DGU", "1C", "8B"},
            {"AOC-URG4N4-b2XT", "1C", "8A"},
            {"X12DPG-QBT6", "1C", "89"},
            {"AOC-ATG-b2TM", "1C", "88"},
            {"X13DAi", "1C", "87"},
            {"X13SAN-H", "1C", "86"},
            {"H13SSW", "1C", "85"},
            {"H13DSH", "1C", "84"},
            {"X13DGU", "1C", "83"},
            {"X13DEI-(T)", "1C", "82"},
            {"B13SEE", "1C", "81"},
            {"AOC-STGC-i2T", "1C", "80"},
            {"X12SPT-PT", "1C", "7F"},
            {"H13DSG-O-CPU", "1C", "7E"},
            {"H13SSL-N/NT", "1C", "7D"},
            {"C9Z690-CG(W)", "1C", "7C"},
            {"X13DEG-OA", "1C", "7B"},
            {"X13SRA-TF", "1C", "7A"},
            {"X13SRA-T", "1C", "79"},
            {"X13DSF-A", "1C", "78"},
            {"X13DET-B", "1C", "77"},
            {"AOM-PTG-i2T", "1C", "76"},
            {"B13DET", "1C", "75"},
            {"X13QEH+", "1C", "74"},
            {"X13SEFR-A", "1C", "73"},
            {"X13SET-G/GC", "1C", "72"},
            {"SAS 3808", "1C", "71"},
            {"SAS 3808", "1C", "70"},
            {"SAS 3808", "1C", "6F"},
            {"SAS 3808", "1C", "6E"},
            {"SAS 3808", "1C", "6D"},
            {"X12SPT-GC", "1C", "6C"},
            {"X13DEG-QT", "1C", "6B"},
            {"AOM-C25G-i2SM", "1C", "6A"},
            {"AOC-G25G-m2S", "1C", "69"},
            {"X13SEFR-A", "1C", "68"},
            {"AOC-A25G-i4SM", "1C", "67"},
            {"X13OEi", "1C", "66"},
            {"X13SEDW-F", "1C", "65"},
            {"AOM-BPNIO-MSC8", "1C", "64"},
            {"H13SST-G", "1C", "63"},
            {"X12SPED-F", "1C", "62"},
            {"X12SPT-G", "1C", "61"},
            {"R12SPD-M", "1C", "60"},
            {"R12SPD-A", "1C", "5F"},
            {"X13DDW-A", "1C", "5E"},
            {"H12DGQ-NT6", "1C", "5D"},
            {"X13SAZ-Q", "1C", "5C"},
            {"X13SAZ-F", "1C", "5B"},
            {"X12SPT-G", "1C", "5A"},
            {"NSB-CB26-D1518", "1C", "59"},
            {"X12SDV-SPT4F", "1C", "58"},
            {"X13SAQ", "1C", "57"},
            {"X13SEI-TF", "1C", "56"},
            {"X12DPG-QR", "1C", "55"},
            {"C9Z690", "1C", "54"},
            {"AOC-A25G-i2SM", "1C", "53"},
            {"X13SEM", "1C", "52"},
            {"X13SEW-F", "1C", "51"},
            {"A3SPI-4C", "1C", "50"},
            {"X12SDV-SPT8F", "1C", "4F"},
            {"X13SWA-T", "1C", "4E"},
            {"X13SWA-TF", "1C", "4D"},
            {"A2SAP", "1C", "4C"},
            {"H12DSU", "1C", "4B"},
            {"H12SSG", "1C", "4A"},
            {"X13SAV", "1C", "49"},
            {"X13SAE-F", "1C", "48"},
            {"X13SAE", "1C", "47"},
            {"B3ST1", "1C", "46"},
            {"AOC-B25G-6CVL", "1C", "45"},
            {"AOC-2UR68G4-m2TS", "1C", "44"},
            {"SAS3408", "1C", "43"},
            {"X12DPI-N(T)", "1C", "42"},
            {"X12SPG-NF", "1C", "41"},
            {"AOC-S25GC-i4S", "1C", "40"},
            {"X12DSC-A6", "1C", "3F"},
            {"X12SCA-5F", "1C", "3E"},
            {"H12DSG-CPU6-TI036", "1C", "3D"},
            {"B12DPE-6", "1C", "3C"},
            {"X12STL-IF", "1C", "3B"},
            {"X12STH-F", "1C", "3A"},
            {"X12STE-F", "1C", "39"},
            {"AOC-URG4N4-m2TS", "1C", "38"},
            {"X12DGQ-R", "1C", "37"},
            {"X12DPG-AR", "1C", "36"},
            {"X12STL-F", "1C", "35"},
            {"X12STW-F", "1C", "34"},
            {"B3ST1-CPU", "1C", "33"},
            {"AOC-A100G-m2CM", "1C", "32"},
            {"X12STD", "1C", "31"},
            {"X13DEM", "1C", "30"},
            {"X11DPU-NEBS", "1C", "2F"},
            {"X12DSC-6", "1C", "2E"},
            {"B12SPE-CPU-25G", "1C", "2D"},
            {"H12SSG-AN6", "1C", "2C"},
            {"X12DPG-U6", "1C", "2B"},
            {"A3SEV", "1C", "2A"},
            {"AOC-S25GC-i2S", "1C", "29"},
            {"X12SAE-5/X12SCA-5F", "1C", "28"},
            {"AOC-ATGC-i2TM", "1C", "27"},
            {"X12SCV- OC012", "1C", "26"},
            {"X12SCV-W", "1C", "25"},
            {"X12STN", "1C", "24"},
            {"HGI-MEZZ", "1C", "23"},
            {"H12DSi-6/NT6", "1C", "22"},
            {"Marvell 88SE9230", "1C", "21"},
            {"X13SEi", "1C", "20"},
            {"H12SSW-AN6 ", "1C", "1F"},
            {"H12DGO-6", "1C", "1E"},
            {"C9Z590-PG(W)", "1C", "1D"},
            {"M12SWA-TF", "1C", "1C"},
            {"AOC-A25G-M2s", "1C", "1b"},
            {"AOC-IBH-X6HS", "1C", "1a"},
            {"H12SSFF-AN6", "1C", "19"},
            {"X12SDV", "1C", "18"},
            {"X12DPT-PT6/PT46", "1C", "17"},
            {"BMB-IBS-H4020", "1C", "16"},
            {"SAS3616", "1C", "15"},
            {"H12SSFR-AN6", "1C", "14"},
            {"X11SDC", "1C", "13"},
            {"X12DPT-B6S", "1C", "12"},
            {"H12DSG-Q", "1C", "11"},
            {"B2SC2-TF", "1C", "10"},
            {"AOM-CTG-i2SM", "1C", "0f"},
            {"X12DHM", "1C", "0e"},
            {"X12DPL-i", "1C", "0d"},
            {"AOC-ATG-i2T2S", "1C", "0c"},
            {"AOC-2UR68G4-i4XTS", "1C", "0b"},
            {"AOC-2UR68G4-i2XT", "1C", "0a"},
            {"SAS 3916", "1C", "09"},
            {"SAS 3916", "1C", "08"},
            {"SAS 3916", "1C", "07"},
            {"SAS 3916", "1C", "06"},
            {"SAS 3908", "1C", "05"},
            {"SAS 3908", "1C", "04"},
            {"SAS 3908", "1C", "03"},
            {"SAS 3908", "1C", "02"},
            {"SAS 3816", "1C", "01"},
            {"SAS 3816", "1b", "9f"},
            {"SAS 3816", "1b", "9e"},
            {"SAS 3816", "1b", "9d"},
            {"SAS 3808", "1b", "9c"},
            {"SAS 3808", "1b", "9b"},
            {"SAS 3808", "1b", "9a"},
            {"SAS 3808", "1b", "99"},
            {"H12SSW-iNL", "1b", "98"},
            {"X12SCV-LVDS", "1b", "97"},
            {"X12SPZ", "1b", "96"},
            {"H12SSL-i", "1b", "95"},
            {"X12DGO", "1b", "94"},
            {"AOC-AG-i2", "1b", "93"},
            {"AOC-AG-i4", "1b", "92"},
            {"Broadcom SAS3224", "1b", "91"},
            {"BH12SSi-M25", "1b", "8f"},
            {"X12SPL-LN4F", "1b", "8e"},
            {"A2SAN-LN4-C", "1b", "8d"},
            {"X12DPD-A/AM25", "1b", "8b"},
            {"AOC-SMG3-2H8M2-BW", "1b", "8A"},
            {"AOC-SMG3-2M2-U", "1b", "89"},
            {"X12DPG-OA", "1b", "88"},
            {"X12SPM-TF", "1b", "87"},
            {"AOC-URG4N4-i2XT", "1B", "86"},
            {"AOC-AH25G-m2S2T", "1B", "85"},
            {"AOC-SLG3-2H8M2", "1B", "84"},
            {"ESXi USB driver", "1B", "83"},
            {"B12SPE-CPU-TF", "1B", "82"},
            {"AOC-A100G-b2C", "1B", "81"},
            {"AOC-ATG-i4S", "1B", "7F"},
            {"AOC-ATG-i2S", "1B", "7E"},
            {"AOC-ATG-i2T", "1B", "7D"},
            {"X12SCQ", "1B", "7C"},
            {"AOC-URG4N4-i4XTS", "1B", "7B"},
            {"X11SDW-16C", "1B", "7A"},
            {"AOC-MIBE6-m1C", "1B", "79"},
            {"AOC-MTG-i2T2S", "1B", "78"},
            {"X11DSC", "1B", "77"},
            {"AOC-SMG3-2M2-B", "1B", "76"},
            {"X12DAi-N", "1B", "75"},
            {"H12SSW-iNR", "1B", "74"},
            {"AOC-A25G-b2S", "1B", "73"},
            {"Mellanox 25G", "1B", "72"},
            {"B12DPT", "1B", "71"},
            {"X12DPFR", "1B", "6F"},
            {"X12SCZ", "1B", "6E"},
            {"X12SAE-M/X12SCA-MF", "1B", "6D"},
            {"X12SAE/X12SCA", "1B", "6C"},
            {"AOC-SMG4-2M2-F", "1B", "6B"},
            {"X12DPT-B", "1B", "6A"},
            {"AOC-SLG4-4E4T", "1B", "69"},
            {"AOC-SLG4-2E4T", "1B", "68"},
            {"SAS 3916", "1B", "67"},
            {"SAS 3908", "1B", "66"},
            {"SAS 3816", "1B", "65"},
            {"SAS 3808", "1B", "64"},
            {"SAS 3408", "1B", "63"},
            {"X12SPW", "1B", "62"},
            {"X12DPG-QT6", "1B", "61"},
            {"AOC-SLG3-2M2", "1B", "5F"},
            {"AOC-SMG3-2H8M2", "1B", "5E"},
            {"AOC-SMG3-2H8M2-B", "1B", "5D"},
            {"AOC-SHG3-4M2P", "1B", "5C"},
            {"X12SPO-NTF-F", "1B", "5B"},
            {"X12QCH+", "1B", "5A"},
            {"AOC-UR-I4xtf", "1B", "59"},
            {"X12DDW-A", "1B", "58"},
            {"X12SPA-TF", "1B", "57"},
            {"C9Z490-PG(W)", "1B", "56"},
            {"H12DSG-O-CPU", "1B", "55"},
            {"H12DSU-IN", "1B", "54"},
            {"X11DPFF-SNR ", "1B", "53"},
            {"X11QPL", "1B", "52"},
            {"AOC-S100GC-i2C", "1B", "51"},
            {"X11DPD-L/M25", "1B", "4F"},
            {"AOC-SLG3-4E4T", "1B", "4E"},
            {"X11SWN", "1B", "4D"},
            {"X11SRi-IF", "1B", "4C"},
            {"X12DPU", "1B", "4B"},
            {"X12SPi-TF ", "1B", "4A"},
            {"A3SSV", "1B", "49"},
            {"B2SD2 ", "1B", "48"},
            {"X12DPi ", "1B", "47"},
            {"X11DPT-BR", "1B", "46"},
            {"H12SST-PS", "1B", "45"},
            {"X11DPU-R", "1B", "44"},
            {"AOC-AG-i4S", "1B", "43"},
            {"X11DPU-S", "1B", "42"},
            {"X11SRL-F", "1B", "41"},
            {"X11SPD-F", "1B", "3F"},
            {"AOC-S100G-b2C", "1B", "3E"},
            {"B11SCG-CTF", "1B", "3D"},
            {"AOM-SDW-B16X2", "1B", "3C"},
            {"X11SDS-8C", "1B", "3B"},
            {"H12DST-B", "1B", "3A"},
            {"B11SCG-ZTF", "1B", "39"},
            {"X11DPT-BV", "1B", "38"},
            {"X11DPU-V", "1B", "37"},
            {"X11SCD-F", "1B", "36"},
            {"X11SDW", "1B", "35"},
            {"X11SPA-T", "1B", "34"},
            {"B11SRE", "1B", "33"},
            {"B11SRE-CPU ", "1B", "32"},
            {"AOC-M25G-m2S", "1B", "31"},
            {"AOM-SMF-TP4F", "1B", "2F"},
            {"AOC-MG-b2", "1B", "2E"},
            {"M11SDV", "1B", "2D"},
            {"H12SSW-NT", "1B", "2C"},
            {"H12SSW-iN", "1B", "2B"},
            {"AOC-2MG-i8", "1B", "2A"},
            {"B2SC1", "1B", "29"},
            {"X11SPA-TF", "1B", "28"},
            {"AOC-S100G-b1C", "1B", "27"},
            {"AOC-2UR68-b2TS", "1B", "26"},
            {"X11DPU-ZE+", "1B", "25"},
            {"BPN-6S3008S6", "1B", "24"},
            {"RSC-UM2R-8+-NI22", "1B", "23"},
            {"AOC-SMG2-2TM2", "1B", "22"},
            {"AOC-SLG2-4TM2", "1B", "21"},
            {"AOC-SLG2-2TM2", "1B", "20"},
            {"X11DPG-HGX2", "1B", "1F"},
            {"AOC-URN4-B2ts", "1B", "1E"},
            {"X11DPT-L", "1B", "1D"},
            {"X11SDD", "1B", "1C"},
            {"AOC-CTG-i2S", "1B", "1B"},
            {"C9Z390-CG(W)", "1B", "1A"},
            {"H11SSW-NT/iN", "1B", "19"},
            {"C7B360-CB-ML", "1B", "18"},
            {"X11DPFF-SN", "1B", "17"},
            {"AOM-PICO-3L", "1B", "16"},
            {"X11SCL-LN4F", "1B", "15"},
            {"C9X299-PG300F", "1B", "14"},
            {"AOC-4UR66-i4XTF", "1B", "13"},
            {"AOC-SGP-i4", "1B", "12"},
            {"X11SCH-LN4F", "1B", "11"},
            {"A2SDV-LN8F/LN10PF", "1B", "10"},
            {"X11SCM", "1B", "0F"},
            {"X11SCL-IF", "1B", "0E"},
            {"X11SCV-Q/L", "1B", "0D"},
            {"AOC-B25G-6X4D", "1B", "0C"},
            {"AOC-STG-b2T", "1B", "0B"},
            {"B10DRT-IBF2", "1B", "0A"},
            {"X11SCZ-F", "1B", "09"},
            {"C9X299-PG300", "1B", "08"},
            {"X11SCW-F", "1B", "07"},
            {"X11SCQ-L", "1B", "06"},
            {"X11SCQ", "1B", "05"},
            {"X11DPT-LC019", "1B", "04"},
            {"AOC-2UR688-i4XTF", "1B", "03"},
            {"X11DGO-T", "1B", "02"},
            {"X11DSN-TS", "1B", "01"},
            {"X11SCL-F", "1A", "1F"},
            {"X11DAC", "1A", "1E"},
            {"X11SCA-F/W", "1A", "1D"},
            {"X11DSF", "1A", "1C"},
            {"X11SCE-F", "1A", "1B"},
            {"A2SD1-3750F/3955F", "1A", "1A"},
            {"AOC-URN4-b2XT", "1A", "09"},
            {"AOC-STG-b2T", "1A", "08"},
            {"B11SPE-CPU-TF/25G", "1A", "07"},
            {"X11DPG-OT-CPU", "1A", "06"},
            {"AOM-M25G-i2S", "1A", "05"},
            {"B10KNM", "1A", "04"},
            {"H11SSL-i/c/nc", "1A", "03"},
            {"C7C242-CB-M", "1A", "02"},
            {"C7B360-CB-M", "1A", "01"},
            {"C7Z390-CG-IW", "09", "9F"},
            {"C7Z390-PGW", "09", "9E"},
            {"X11DSC+", "09", "9D"},
            {"SAS 3616", "09", "9C"},
            {"AOC-OPH-WFR", "09", "9B"},
            {"X11DPS-R", "09", "9A"},
            {"AOC-MHIBE-m1CG", "09", "99"},
            {"C7Z370-CG-iW", "09", "98"},
            {"B11DPE", "09", "97"},
            {"AOC-MTG-b2T", "09", "96"},
            {"X11DPG-SN", "09", "95"},
            {"AOC-B25G-M2S", "09", "94"},
            {"AOC-URN4-i2TS", "09", "93"},
            {"B11SPi-CPU-TF", "09", "92"},
            {"C7Z370-CG-L", "09", "91"},
            {"B11QPi", "09", "8F"},
            {"X11SRA-R/F", "09", "8E"},
            {"A2SAP-H/E/L", "09", "8D"},
            {"X11DPX-T", "09", "8C"},
            {"X11SSN", "09", "8B"},
            {"H11DST-B", "09", "8A"},
            {"B10DRE", "09", "89"},
            {"X11DGQ", "09", "88"},
            {"X11SDV-TLN2F", "09", "87"},
            {"X11SDV", "09", "86"},
            {"P9DSU-C", "09", "85"},
            {"X11SRM-(V)F", "09", "84"},
            {"AOC-M25G-m4S", "09", "83"},
            {"A2SDV-TLN5F", "09", "82"},
            {"X11DPH-i", "09", "81"},
            {"X11OPi", "09", "80"},
            {"X11QPH+", "09", "7F"},
            {"X11SPG-F", "09", "7E"},
            {"C7B250-CB-i", "09", "7D"},
            {"AOC-IBH-X4ES", "09", "7C"},
            {"C9X299", "09", "7B"},
            {"X11DAI-N", "09", "7A"},
            {"BMB-IBD-E3616", "09", "79"},
            {"AOC-S25G-i2S", "09", "78"},
            {"X11DPFR-SN", "09", "77"},
            {"SAS3324", "09", "76"},
            {"SAS3316", "09", "75"},
            {"SAS3516", "09", "74"},
            {"SAS3508", "09", "73"},
            {"SAS3216", "09", "72"},
            {"X11SRE-EXP-SI030", "09", "71"},
            {"C7Z270-CG-M", "09", "70"},
            {"AOC-IBH-X4ED", "09", "6F"},
            {"X11SPL-F", "09", "6E"},
            {"X11DPG-Qt", "09", "6D"},
            {"X11DPU-Z+", "09", "6C"},
            {"X11DPT-P-SG007", "09", "6B"},
            {"C7C232-CB-ML", "09", "6A"},
            {"A2SDi-HLN4F", "09", "69"},
            {"X11DPL-i", "09", "68"},
            {"X11DDW", "09", "67"},
            {"B11DPT", "09", "66"},
            {"C7B250-CB-ML", "09", "65"},
            {"H11DSi-NT", "09", "64"},
            {"H11DSU-i", "09", "63"},
            {"X11DPT-B+", "09", "62"},
            {"P9DSC", "09", "61"},
            {"X11SAN", "09", "60"},
            {"X11SAA", "09", "5F"},
            {"X11SPH-NCTPF", "09", "5E"},
            {"X11SPM-T(P)F", "09", "5D"},
            {"X11DPU-X", "09", "5C"},
            {"X11DPU-XLL", "09", "5B"},
            {"X10DGO", "09", "5A"},
            {"R10SR2", "09", "59"},
            {"X11SSH", "09", "58"},
            {"AOC-MHIBF-m2Q2G", "09", "57"},
            {"AOC-MHIBF-m1Q2G", "09", "56"},
            {"X11SSW", "09", "55"},
            {"AOC-C25G-m1S", "09", "54"},
            {"X11SPW-(c)TF", "09", "53"},
            {"X11SPX-TF", "09", "52"},
            {"B2SS1(2)-MTF", "09", "51"},
            {"X10DRW-SE", "09", "50"},
            {"P8DNU", "09", "4F"},
            {"AOC-MH25G-b2S2G", "09", "4E"},
            {"AOC-MHIBF", "09", "4D"},
            {"AOC-S25G-m2S", "09", "4C"},
            {"AOC-S100G-m2C", "09", "4B"},
            {"AOC-2UR68-m2TS", "09", "4A"},
            {"AOC-MH25G-m2S2T", "09", "49"},
            {"AOC-C25G-m2S", "09", "48"},
            {"A2SAN", "09", "47"},
            {"X10SDV", "09", "46"},
            {"C7Q270-CB-ML", "09", "45"},
            {"C7H270-CG-ML", "09", "44"},
            {"C7Z270-PG", "09", "43"},
            {"K1SPE", "09", "42"},
            {"X11SPi-TF", "09", "41"},
            {"C7Z270-CG", "09", "40"},
            {"C7Z270-CG-L", "09", "3F"},
            {"X10DRT-B+", "09", "3E"},
            {"AOC-S3216L-L16iT", "09", "3D"},
            {"A2SAV", "09", "3C"},
            {"AOC-STGF-i2S", "09", "3B"},
            {"X11SSV-M4F", "09", "3A"},
            {"X11SSV-M4", "09", "39"},
            {"X11DPT", "09", "38"},
            {"X11DPT", "09", "37"},
            {"AOC-UR-i4XTF", "09", "36"},
            {"AOC-STG-i4T", "09", "35"},
            {"AOC-MHFI-i1C", "09", "34"},
            {"P8DTU", "09", "33"},
            {"X10DRL-LN4", "09", "32"},
            {"B2SS1-CF", "09", "31"},
            {"X11SSQ-L", "09", "30"},
            {"AOC-S40G-i1Q", "09", "2F"},
            {"AOC-2UR68-B2TS", "09", "2E"},
            {"X10SDE-DF", "09", "2D"},
            {"AOC-S8069L-16xR", "09", "2C"},
            {"X10DSN-TS", "09", "2B"},
            {"AOC-M25G-b2S", "09", "2A"},
            {"AOC-2UR66-i4XTF", "09", "29"},
            {"AOC-S25G-b2S", "09", "28"},
            {"X11DPT-PS", "09", "27"},
            {"AOC-MHIBF-1QG", "09", "26"},
            {"AOC-MHIBF-2QG", "09", "25"},
            {"X10SRM-(T)F", "09", "24"},
            {"AOM-X10OBI-PCH", "09", "23"},
            {"X10SRW-LN4F", "09", "22"},
            {"X10SDV-7TP8F", "09", "21"},
            {"AOC-MTG-i2T", "09", "20"},
            {"AOC-MTG-i4T", "09", "1F"},
            {"X10SD7-AC107", "09", "1E"},
            {"X11SSW-LN4F", "09", "1D"},
            {"X11DPU", "09", "1C"},
            {"AOC-UR-i4XT+", "09", "1B"},
            {"AOC-2UR6-i4xT+", "09", "1A"},
            {"X10SDD-F", "09", "19"},
            {"AOC-UR-i4GXS", "09", "18"},
            {"X11DPi-N(T)", "09", "17"},
            {"X10DSC-TP4S", "09", "16"},
            {"AOC-STGS-i2T", "09", "15"},
            {"AOC-STGS-i1T", "09", "14"},
            {"AOC-MG-i4", "09", "13"},
            {"AOC-MG-i2", "09", "12"},
            {"X10DRT-PS", "09", "11"},
            {"A2SDi-H", "09", "10"},
            {"A2SDi", "09", "0F"},
            {"K1SPE(-T)", "09", "0E"},
            {"X11SRE-DS018", "09", "0D"},
            {"AOC-MTG-I2s", "09", "0C"},
            {"AOC-MTG-i4S", "09", "0B"},
            {"AOC-SLG3-4E4", "09", "0A"},
            {"X11SSD-F", "09", "09"},
            {"B2SS2", "09", "08"},
            {"X11SAT(-F)", "09", "07"},
            {"K1SPi-KB-SG007", "09", "06"},
            {"K1SPI-KA-SG007", "09", "05"},
            {"AOC-2UR6N4-i4XT", "09", "04"},
            {"AOC-CTGS-i2T", "09", "03"},
            {"C7Z170-OCE", "09", "02"},
            {"X11SSM", "09", "01"},
            {"X11SAE-M", "08", "9F"},
            {"AOC-URN2-i4GXS", "08", "9E"},
            {"X10DSC+", "08", "9D"},
            {"X11SSH-CTF", "08", "9C"},
            {"X11SSW-F", "08", "9B"},
            {"X11SLL", "08", "9A"},
            {"X10DRH", "08", "99"},
            {"X11SSE", "08", "98"},
            {"B1SD1-TF", "08", "97"},
            {"X11SSL/M-F", "08", "96"},
            {"X11SAE", "08", "95"},
            {"X11SSV-Q", "08", "94"},
            {"X10DGQ", "08", "93"},
            {"X10DRG-O+-CPU", "08", "92"},
            {"X11SBA", "08", "91"},
            {"X11SSQ", "08", "90"},
            {"AOM-PIO-i2XT", "08", "8F"},
            {"AOC-PIO-i2G", "08", "8E"},
            {"AOC-S100G-i2C", "08", "8D"},
            {"AOM-S3108-H8S-SB", "08", "8C"},
            {"C7Z170-SQ", "08", "8B"},
            {"AOC-URN6-i2XT", "08", "8A"},
            {"B10DRG", "08", "89"},
            {"X11SSZ", "08", "88"},
            {"AOC-S8076L-L16e", "08", "87"},
            {"X11SSA(-F)/X11SSi-LN4(F)", "08", "86"},
            {"X11SSL-CF/-NF", "08", "85"},
            {"X11SSH-F/-LN4F", "08", "84"},
            {"K1SPI", "08", "83"},
            {"X10DRX", "08", "82"},
            {"X10DRT-XB-SG007", "08", "81"},
            {"X10DRT-XA-SG007", "08", "80"},
            {"X10DRFF-iG", "08", "7F"},
            {"AOC-STG-i4S", "08", "7E"},
            {"X10SRD-F", "08", "7D"},
            {"AOC-XEH-i4M", "08", "7C"},
            {"AOC-XEH-i2M", "08", "7B"},
            {"B1SD2-TF", "08", "7A"},
            {"X10DRD-I/L/NT", "08", "79"},
            {"RSC-S2-88", "08", "78"},
            {"X10DRT-HB-SG007", "08", "77"},
            {"A2SCL-IN001", "08", "76"},
            {"AOC-2UR66-i4G", "08", "75"},
            {"AOC-2UR8N4-i2XT", "08", "74"},
            {"AOC-2URN4-i4XT", "08", "73"},
            {"X10QRH+", "08", "72"},
            {"AOC-2UR68-i2XS", "08", "71"},
            {"AOC-URN2-ii2SX", "08", "70"},
            {"X10DRT-L", "08", "6F"},
            {"X10DDW-iN", "08", "6E"},
            {"X10SDV-TLN4F", "08", "6D"},
            {"X10DAL-i", "08", "6C"},
            {"X10DRS", "08", "6B"},
            {"AOC-URN2-i2XT", "08", "6A"},
            {"AOC-2UR68-i2XT", "08", "5F"},
            {"AOC-2UR6-i4XT", "08", "5E"},
            {"AOC-UR-i2XT", "08", "5D"},
            {"X10DRU-XLL", "08", "5C"},
            {"X10DRT-HA/HB-SG007", "08", "5B"},
            {"A1SRM-LN7F", "08", "5A"},
            {"AOC-STGN-i2SF", "08", "4F"},
            {"AOC-STGN-i1SF", "08", "4D"},
            {"C7Z97-MF", "08", "4C"},
            {"X10SRG", "08", "4B"},
            {"AOC-S40G-i2Q", "08", "4A"},
            {"AOC-URN2-i4XT", "08", "69"},
            {"AOC-SLG3-2E4", "08", "68"},
            {"AOC-SLG3-4E4R", "08", "67"},
            {"AOC-SLG3-2E4R", "08", "66"},
            {"X10DRD-i/LTP", "08", "65"},
            {"X10DRW-E/NT", "08", "64"},
            {"RSC-W2-66", "08", "63"},
            {"B1SL1-F", "08", "62"},
            {"B10DRT", "08", "61"},
            {"X10DRL-C/CT", "08", "60"},
            {"X10DRH-C", "08", "59"},
            {"X10DRT-H", "08", "58"},
            {"X10SRA", "08", "57"},
            {"C7X99", "08", "56"},
            {"H9SKV-420", "08", "55"},
            {"X10DRU-X", "08", "54"},
            {"X10QBL", "08", "53"},
            {"X10DRG-Q", "08", "52"},
            {"PMC PM8076", "08", "51"},
            {"AOC-PG-i4M", "08", "50"},
            {"AOC-UR-i4G", "08", "49"},
            {"AOC-2UR68-i4G", "08", "48"},
            {"AOC-UR-i4XT", "08", "47"},
            {"B1DRi", "08", "46"},
            {"X10DDW-iN", "08", "45"},
            {"X10DRU-i+", "08", "44"},
            {"X10DRG-H(T)", "08", "43"},
            {"X10SLH-N6-ST031", "08", "42"},
            {"X9DRD-iT+", "08", "41"},
            {"B9DRG-3M", "08", "40"},
            {"B9QR7", "08", "3F"},
            {"B10DRi", "08", "3E"},
            {"LSI 2116", "08", "3D"},
            {"A1SA7-2750F", "08", "3C"},
            {"X10DDW-iT", "08", "3B"},
            {"X10DBT-T", "08", "3A"},
            {"AOC-SLG3-2E4", "08", "39"},
            {"X10SRH-F", "08", "38"},
            {"X10DRT-D-SG007", "08", "37"},
            {"X10DAi", "08", "36"},
            {"X10DRC/i-LN4+/T4+", "08", "35"},
            {"X10SRI", "08", "34"},
            {"X10SRW-F", "08", "33"},
            {"X10SRL", "08", "32"},
            {"X10DRL-i", "08", "31"},
            {"X10DRFR", "08", "30"},
            {"C7Z97-OCE", "08", "29"},
            {"A1SA2-2750F", "08", "28"},
            {"X9QRH-TF", "08", "27"},
            {"X10SRE-EXP-SI030", "08", "26"},
            {"X10SRE-DS018", "08", "25"},
            {"X10DRT-P", "08", "24"},
            {"AOC-CTG-I1S", "08", "23"},
            {"X10DRFF(-C)", "08", "22"},
            {"X10DRW-i(T)", "08", "21"},
            {"AOC-STG-I2T", "07", "34"},
            {"X9DB3-CPU-AI026", "07", "33"},
            {"X9DRG-OF", "07", "32"},
            {"X9DRT-P", "07", "31"},
            {"A1SAM", "08", "20"},
            {"X10SLV-Q", "08", "19"},
            {"B1SA4-F", "06", "61"},
            {"X9DAX-HFT", "07", "30"},
            {"X10SAT", "08", "18"},
            {"X9SKV", "08", "20"},
            {"X10SLE-DF", "08", "17"},
            {"X10SBA", "08", "16"},
            {"B9DRG-E", "07", "29"},
            {"X10SLV", "08", "15"},
            {"X10SLX-TF", "08", "14"},
            {"X10DRI/T", "07", "28"},
            {"X9DRW-CF31/CTF31", "07", "27"},
            {"X10SEAA-LN4F", "08", "13"},
            {"X10QBi", "07", "26"},
            {"X9DRG+HF+II", "07", "25"},
            {"AOC-STGN-I1S", "06", "59"},
            {"X10SLL+-F", "08", "12"},
            {"X10SLM-F", "08", "11"},
            {"X9DRH-if-NV", "07", "24"},
            {"AOC-STG-B4S", "06", "58"},
            {"C7Z87-OCE", "06", "57"},
            {"X10SLD", "08", "10"},
            {"AOC-SGP-i2", "06", "56"},
            {"LSI3108", "08", "09"},
            {"LSI3008", "08", "08"},
            {"X10SLE", "08", "07"},
            {"X10SLM-LN4F", "08", "06"},
            {"AOC-XEH-IN2", "06", "55"},
            {"C7Q87", "06", "54"},
            {"C7Z87", "06", "53"},
            {"X10SAE", "08", "05"},
            {"H8SME-F", "D1", "11"},
            {"X10SL7-f", "08", "04"},
            {"X9DRL-7F/EF", "07", "23"},
            {"AOC-CGP-i2", "06", "52"},
            {"H8QG7", "D0", "11"},
            {"X9DB3-TPF", "07", "22"},
            {"X9DBS-F", "07", "21"},
            {"X9SBAA", "06", "51"},
            {"X9SPV-M4", "06", "50"},
            {"X9DRW-7TPF+", "07", "20"},
            {"X10SLH", "08", "03"},
            {"X10SLA", "08", "02"},
            {"X10SLL", "08", "01"},
            {"X9SCE-F", "06", "47"},
            {"H8SML-7/i(F)", "CF", "11"},
            {"B9DRP", "07", "19"},
            {"X9DRFF-7G+", "07", "18"},
            {"X9DRFF-7+/i+", "07", "17"},
            {"C7B75", "06", "48"},
            {"X9SCAA", "06", "47"},
            {"X9DBU-3F-AI034", "07", "16"},
            {"X9SCFF", "06", "46"},
            {"X9DRW-7TPF", "07", "15"},
            {"X9SRH-7F", "07", "14"},
            {"X9DRFF-7", "07", "13"},
            {"B9DRG-X", "07", "12"},
            {"C7H61", "06", "45"},
            {"X9DRG-HTF+", "07", "11", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRG-HTF.cfm"},
            {"X9SRE", "07", "10", "http://www.vendor.example/products/motherboard/Xeon/C600/X9SRE-F.cfm"},
            {"X9QR7-TF", "07", "0F"},
            {"X9DAX-7", "07", "0E"},
            {"B9DR7", "07", "0D"},
            {"x9SAE", "06", "44"},
            {"X9SRD-CD", "07", "0C"},
            {"X9SRL-CF", "07", "0B"},
            {"X9DRF-F", "07", "0A"},
            {"X9DA7/E", "07", "09"},
            {"X9DRT-F", "07", "08"},
            {"X9QR7-TF+", "07", "07"},
            {"X9SPU", "07", "43"},
            {"X9DRT-HF+", "07", "06"},
            {"X9DR7/E-LN4F", "07", "05"},
            {"X9DR7/E-TF+", "07", "04"},
            {"X9DBL-6F", "07", "03"},
            {"X9DRD-7LN4F", "07", "02"},
            {"X9DRT-HIBQF-AI034", "07", "01", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRT-HIBQF.cfm"},
            {"X9DRT-HF-AI034", "07", "00"},
            {"X9DRW-LN4F+-AI034", "06", "6f"},
            {"X9DR6-LN4F+-AI034", "06", "6e"},
            {"X9DR6+-F-AI034", "06", "6d"},
            {"B9DRG", "06", "6C"},
            {"X9SRL-F", "06", "6b"},
            {"C7Q67-H", "06", "42"},
            {"B9DRT", "06", "6A"},
            {"X9DRX+-F", "06", "69", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRX_-F.cfm"},
            {"X9SRD", "06", "68"},
            {"X9DRL-3/iF", "06", "67", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRL-3F.cfm"},
            {"X9DRT-D-SG007", "06", "66"},
            {"X9DRG-QF", "06", "65", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRG-QF.cfm"},
            {"X9SCV-LN4F+", "06", "41"},
            {"X9SCL/SCM-II", "06", "40", "http://www.vendor.example/products/motherboard/Xeon/C202_C204/X9SCL-F.cfm"},
            {"X9DRH-7F", "06", "64", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRH-7F.cfm"},
            {"X9SRW", "06", "63", "http://www.vendor.example/products/motherboard/Xeon/C600/X9SRW-F.cfm"},
            {"X9DRG-QF+", "06", "62"},
            {"X9SRG", "06", "61", "http://www.vendor.example/products/motherboard/Xeon/C600/X9SRG-F.cfm"},
            {"2308", "06", "91"},
            {"2208", "06", "90"},
            {"X9DRD-3/iF", "06", "60", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRD-iF.cfm"},
            {"X8QB6-LF", "06", "38", "http://www.vendor.example/products/motherboard/Xeon7000/7500/X8QB6-LF.cfm"},
            {"X9DBU-3F", "06", "37"},
            {"X9DRW-3F", "06", "36", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRW-3F.cfm"},
            {"X9DAL-6/i", "06", "35"},
            {"H8DCT-HLN4F", "CE", "11"},
            {"X9SCD", "06", "34", "http://www.vendor.example/products/motherboard/Xeon/C202_C204/X9SCD-F.cfm"},
            {"X9SCV-Q", "06", "33"},
            {"X8DTG-QF+", "06", "32", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTG-QF_.cfm"},
            {"X9SCA/X9SCI", "06", "31", "http://www.vendor.example/products/motherboard/Xeon/C202_C204/X9SCA-F.cfm"},
            {"X9DRW-3TF+", "06", "30", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRW-3TF_.cfm"},
            {"X9DRT-HF", "06", "2F", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DRT-HF.cfm"},
            {"H8DCL-6F", "CD", "11"},
            {"X8STE-DS018", "06", "2E"},
            {"X8SIL-SIOM-FI005", "06", "2D"},
            {"H8DGT-CM", "CB", "11"},
            {"X9DAi", "06", "2C", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DAi.cfm"},
            {"X9SRi", "06", "2B", "http://www.vendor.example/products/motherboard/Xeon/C600/X9SRi-F.cfm"},
            {"X9SRA", "06", "2A", "http://www.vendor.example/products/motherboard/Xeon/C600/X9SRA.cfm"},
            {"X9SRT-F", "06", "29"},
            {"X9DR3/i-F", "06", "28", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DR3-F.cfm"},
            {"H8QGL", "CA", "11"},
            {"X7SPT-DF-D525", "06", "27"},
            {"X9DR3-LN4F+", "06", "26", "http://www.vendor.example/products/motherboard/Xeon/C600/X9DR3-LN4F_.cfm"},
            {"B9DRi", "06", "25"},
            {"X9SCM", "06", "24", "http://www.vendor.example/products/motherboard/Xeon/C202_C204/X9SCM-F.cfm"},
            {"H8DME-EX-LS006", "BF", "11"},
            {"C7Q67", "06", "23"},
            {"C7P67", "06", "22"},
            {"X8OBN", "06", "21", "http://www.vendor.example/products/motherboard/Xeon7000/7500/X8OBN-F.cfm"},
            {"H8DCT", "BE", "11"},
            {"H8DGT-C", "BD", "11"},
            {"BHQG6/E", "BC", "11"},
            {"B8DTG", "06", "20"},
            {"B8DTP", "06", "1F"},
            {"X9SCL", "06", "1E"},
            {"H8DCT-IBQF", "BD", "11"},
            {"H8DG6/i-F", "BC", "11"},
            {"C7SIA", "06", "1D"},
            {"BHDGT", "BB", "11"},
            {"H8SCM-F", "BA", "11"},
            {"B8DTT-AI034", "06", "1E"},
            {"B8DT6-AI034", "06", "1C"},
            {"H8DGU-LN4F+-AI034", "AF", "11"},
            {"H8QGI-F-AI034", "AE", "11"},
            {"H8DGT-HIBQF-AI034", "AD", "11"},
            {"H8DGU-LN4", "AC", "11"},
            {"H8QG6", "AB", "11"},
            {"X8DTT-HA", "06", "1B"},
            {"X8SIU", "06", "1A", "http://www.vendor.example/products/motherboard/Xeon3000/3400/X8SIU.cfm?IPMI=Y"},
            {"X8DTU-6TF+", "06", "0D", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTU_.cfm?TYP=SAS&LAN=10"},
            {"X8DTU-LN4F+", "06", "0C", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTU_.cfm"},
            {"H8DGT", "AA", "11"},
            {"H8DGG-QF", "A9", "11"},
            {"H8DGU", "A8", "11"},
            {"X8DTU-F-AI034", "06", "14", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTU-F.cfm"},
            {"X8DTT-C-SG007", "06", "13"},
            {"B8DTT", "06", "12"},
            {"AOC-STGN-I2S", "06", "11"},
            {"X8QB6/E", "06", "10", "http://www.vendor.example/products/motherboard/Xeon7000/7500/X8QB6.cfm?SAS=Y"},
            {"X8DTN+-F", "06", "0F"},
            {"X8SIT", "06", "0E", "http://www.vendor.example/products/motherboard/Xeon3000/3400/X8SIT.cfm?IPMI=Y"},
            {"X8DTU+", "06", "0C"},
            {"X8SIA", "06", "0B", "http://www.vendor.example/products/motherboard/Xeon3000/3400/X8SIA.cfm?IPMI=Y"},
            {"H8DGU", "A8", "11"},
            {"X7SPA", "06", "0A"},
            {"H8SGL", "A7", "11"},
            {"BHQIE", "A6", "11"},
            {"X8SII/X8SI6", "04", "0D", "http://www.vendor.example/products/motherboard/Xeon3000/3400/X8SIE.cfm?IPMI=Y&TYP=SAS"},
            {"X8DT6/E", "04", "04", "http://www.vendor.example/products/motherboard/QPI/5500/X8DT6-F.cfm?IPMI=N&SAS=Y"},
            {"B8DTL", "01", "01"},
            {"X8DTS", "06", "09"},
            {"X8DTG-DF", "06", "08", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTG-DF.cfm"},
            {"X8DTW-6+/i+", "04", "0B"},
            {"X8DTL-6/L", "04", "10", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTL-6.cfm"},
            {"X8DA6/i-X", "04", "03"},
            {"H8QI6/E(+)(-F)", "04", "09"},
            {"C2G41", "06", "07"},
            {"X8DTG-4", "06", "06"},
            {"X8SIL", "06", "05", "http://www.vendor.example/products/motherboard/Xeon3000/3400/X8SIL.cfm?IPMI=Y"},
            {"winbond IPMI (Aten)", "06", "04"},
            {"C2SEM-Q", "06", "03"},
            {"X7SLA", "06", "02"},
            {"X8DTH-6/i", "04", "00", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTH-6F.cfm"},
            {"x8DAL-3/i", "06", "01"},
            {"X8DTU", "06", "00", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTU.cfm"},
            {"B8DT3", "00", "0A"},
            {"X8DTH-RC014", "04", "01"},
            {"X8STi-3/-LN4", "00", "09", "http://www.vendor.example/products/motherboard/Xeon3000/X58/X8STi-3F.cfm"},
            {"H8DI3+", "A5", "11"},
            {"X7SLM-L", "ba", "80"},
            {"X8DAH+", "01", "00", "http://www.vendor.example/products/motherboard/QPI/5500/X8DAH_.cfm"},
            {"H8DME-2-LS006", "25", "11"},
            {"X8DTT-B-SG", "00", "08"},
            {"X8DTT-IBX", "00", "07", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTT-IBXF.cfm"},
            {"X8DTL-3/i", "00", "06", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTL-3F.cfm"},
            {"X8DTW-3/i/-LN4", "00", "03"},
            {"C2SLM-OC012", "00", "02"},
            {"X8ST3", "F5", "80", "http://www.vendor.example/products/motherboard/Xeon3000/X58/X8ST3-F.cfm"},
            {"X8SAX", "F3", "80"},
            {"X8DT3/i/-LN4", "00", "01", "http://www.vendor.example/products/motherboard/QPI/5500/X8DT3-F.cfm"},
            {"Winbond IPMI (AMI)", "B9", "80"},
            {"H8QM3-EX", "A3", "11"},
            {"H8DMT-IBX", "24", "11"},
            {"X7DCX", "F4", "80"},
            {"X7SB3", "A9", "80"},
            {"BHDME", "23", "11"},
            {"X8DA3/i", "A8", "80"},
            {"X8DTN+", "F2", "80", "http://www.vendor.example/products/motherboard/QPI/5500/X8DTN_.cfm?IPMI=O"},
            {"X7DWT-CD-SG007", "B7", "80"},
            {"AOC-USASLP-H8iR", "C3", "80"},
            {"C2SEA", "B8", "80"},
            {"X7SBU", "F1", "80"},
            {"X7SBT", "F0", "80"},
            {"B7DC3", "A7", "80"},
            {"H8DMT", "22", "11"},
            {"B7DCE", "BB", "80"},
            {"X7DWE", "DF", "80"},
            {"X7DWT-C-SG007", "AA", "80"},
            {"X7DCT-10G", "DE", "80"},
            {"X7DCA-3/i", "A6", "80"},
            {"X7SBX", "DD", "80"},
            {"X7DCA-L", "DC", "80"},
            {"X7DCU", "DB", "80"},
            {"C2SBM-Q", "DA", "80"},
            {"X7DWP", "D0", "80"},
            {"X7DWU", "AC", "80"},
            {"B7DW3", "C2", "80"},
            {"PDSMP-JN001", "AE", "80"},
            {"AOC-UTG-I2", "AF", "80"},
            {"X7SBF", "D5", "80"},
            {"BHQME", "AD", "11"},
            {"X7SBi-LN4", "D4", "80"},
            {"C2SBM-Q", "AB", "80"},
            {"C2SBi", "BF", "80"},
            {"C2SBC", "BE", "80"},
            {"X7SBL-LN1/LN2", "AA", "80"},
            {"AOC-USAS-H8i", "C1", "80"},
            {"AOC-USAS-H4i", "C0", "80"},
            {"C2SBC", "BE", "80"},
            {"C2SBM", "BD", "80"},
            {"X7DWT/-INF", "BC", "80"},
            {"X7SBA", "D3", "80"},
            {"M8QME", "21", "11"},
            {"X7SB4/E", "D2", "80"},
            {"C2SBX", "BA", "80"},
            {"X7DCA-3/i", "D6", "80"},
            {"X7DCL-3", "A4", "80"},
            {"H8QM3-2", "A2", "11"},
            {"X7QC3", "A3", "80"},
            {"X7SBi", "D1", "80"},
            {"C2SBA", "B7", "80"},
            {"AOC-USAS-L8I", "A5", "80"},
            {"X7DGT-ATOKAP", "B6", "80"},
            {"PDSBM-LN2", "B5", "80"},
            {"X7DW3+", "A2", "80"},
            {"AOC-UG-i4", "B4", "80"},
            {"X7DWN", "B3", "80"},
            {"X7DVL-L", "B2", "80"},
            {"H8SMU", "20", "11"},
            {"H8DA3-2", "A1", "11"},
            {"H8DMU", "19", "11"},
            {"X7DBI+", "B1", "80"},
            {"H8DM3-2", "A0", "11"},
            {"H8SSL-I2", "18", "11"},
            {"B7DBE", "B0", "80"},
            {"X7DBT", "99", "80"},
            {"PDSMU+", "98", "80"},
            {"X7DVL-3", "A0", "80"},
            {"X7DBU", "97", "80"},
            {"X7DBN", "96", "80"},
            {"X6QT8", "95", "80"},
            {"H8SMI-2", "17", "11"},
            {"H8DM8-2", "16", "11"},
            {"H8DMR-82", "15", "11"},
            {"H8DA8-2", "14", "11"},
            {"H8QM8-2", "13", "11"},
            {"X7DAL-E", "94", "80"},
            {"PDSLM", "93", "80"},
            {"X7DBR-3", "92", "80"},
            {"PDSME+", "91", "80"},
            {"X7DB8-X", "90", "80"},
            {"X7DBP-8", "89", "80"},
            {"X7DBX", "88", "80"},
            {"PDSBA", "87", "80"},
            {"X7DVL", "86", "80"},
            {"H8DC8", "12", "11"},
            {"PDSML", "85", "80"},
            {"H8DCR-3", "11", "11"},
            {"X7DBR-8+", "84", "80"},
            {"X7DBP-X", "83", "80"},
            {"PDSMI-LN4", "82", "80"},
            {"X7DA8", "81", "80"},
            {"X7DB8", "80", "80"}
        };


	/**
	 * Only hands the interface to IPMICommand. main passes null here and sets the real interface
	 * later with setIPMIInterface; that works because nothing in this class uses ipmiInterface
	 * until a request is sent.
	 */
	public IPMIOEMCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);

	}

	/**
	 * Sends 0xc0 with code 0x03 and no data. clearChassisIntrusion treats a null return as a
	 * failed send and a nonzero completionCode as a rejected request.
	 */
	public IPMIMessage clearChassisIntrusionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x03;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);

		// The reply goes back unchanged, null included, with no completion-code check. The public
		// request builders here other than resetToFactoryDefaultsCommand all follow this pattern.
		return ipmiInterface.send(msg);

	}

	/**
	 * value becomes the single data byte. The wrappers below pass 0x01 for gracefulPowerShutDown,
	 * 0x02 for gracefulPowerReset and 0x03 for gracefulPowerCycle; any other value is sent
	 * unchecked.
	 */
	public IPMIMessage gracefulPowerControlCommand(byte value) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x04;
		byte[] data = { value };

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x10 with empty data. isUIDPresent reads only data[0] of the reply and counts exactly 1
	 * as present.
	 */
	public IPMIMessage isUIDPresentCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x10;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x0C with empty data. isUIDLit turns any nonzero data[0] into true, so the reply must
	 * carry at least one data byte.
	 */
	public IPMIMessage isUIDLitCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0C;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Codes 0x0D here and 0x0E in disableUIDLEDCommand switch the same LED on and off. Both carry
	 * no data, and their callers only look at the completion code.
	 */
	public IPMIMessage enableUIDLEDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0D;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Counterpart of enableUIDLEDCommand with code 0x0E. disableUIDLED reads only the reply's
	 * completion code, never its data.
	 */
	public IPMIMessage disableUIDLEDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x0E;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x11 with no data. getSensors passes the whole reply data array on without parsing it.
	 */
	public IPMIMessage getSensorsCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x11;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x21 with no data, and three readers share this reply: getProductID copies bytes 0 and
	 * 1, getNumberOfMacBy3021 masks byte 3, and getSystemMACAddress copies bytes 4 through 9. The
	 * reply therefore needs ten data bytes for all of them to work.
	 */
	public IPMIMessage getProductIDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x21;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * productID needs at least two elements, or the indexing below throws
	 * ArrayIndexOutOfBoundsException; anything past index 1 is ignored. For example, {0x1D, 0x79}
	 * goes out as data {0x79, 0x1D} under code 0x20.
	 */
	public IPMIMessage setProductIDCommand(byte[] productID) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x20;
		// the two product ID bytes are sent in swapped order
		byte[] data = new byte[2];
		data[0] = productID[1];
		data[1] = productID[0];

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Builds the same bytes as getProductIDCommand: 0xc0 with 0x21 and no data. getProductID picks
	 * this variant when IPMIMessagingCommand.isP8DTUGUID or isPOWER9GUID accepts the system GUID.
	 */
	public IPMIMessage getProductID_P8_Command() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x21;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x14 with no data. getSIMxxLanDriver returns the raw reply data without interpreting
	 * it.
	 */
	public IPMIMessage getSIMxxLanDriverCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x14;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x27 with no data. checkNoVMAndWeb treats data[0] equal to 1 as its true case and every
	 * other value as false.
	 */
	public IPMIMessage checkNoVMandWebCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x27;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * commandNumber is the single data byte naming which OEM feature to ask about.
	 * isVLANCommandSupported asks with 1 and reads data[0] == 1 as supported.
	 */
	public IPMIMessage isOEMCommandSupported(byte commandNumber) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x29;
		byte[] data = { commandNumber };
		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x41 with no data. Only data[0] == 1 makes isOfficeBlade return true.
	 */
	public IPMIMessage isOfficeBladeCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x41;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x28 with no data. isBackupAndRestoreFuncExist uses only the completion code, so the
	 * reply data is never inspected.
	 */
	public IPMIMessage isBackupAndRestoreFuncExistCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x28;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * All three fan-mode requests share code 0x45 and differ only in their data. {0x00} here reads
	 * the mode, {0x01, mode} sets it, and an empty payload asks for the capability, so the leading
	 * data byte must not be dropped.
	 */
	public IPMIMessage getFanSpeedModeCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = { 0x00 };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * fanMode is passed through unchecked as the second data byte, after the 0x01 selector.
	 * setFANSpeedMode calls this and throws on a null reply or a nonzero completion code.
	 */
	public IPMIMessage setFanSpeedModeCommand(byte fanMode) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = { 0x01, fanMode };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Same code 0x45 with no data at all. getFANSpeedModeCapability accepts only a reply of
	 * exactly one data byte and treats any other length as an unsupported command.
	 */
	public IPMIMessage getFanSpeedModeCapabilityCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x45;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Uses 0xf8 with 0x09 instead of the 0xc0 pair the other requests use. getFirmwareBuild reads
	 * ten bytes starting at offset 20, so the reply must carry at least 30 data bytes.
	 */
	public IPMIMessage getFirmwareBuildCommand() {
		byte command = (byte) 0xf8;
		byte netFn = (byte) 0x09;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Sends 0xc0 with 0xAC and no data. getBiosVer returns a copy of every reply byte as the
	 * version.
	 */
	public IPMIMessage getBIOSVerCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Carries the same bytes as getBIOSVerCommand and getBIOSDateCommand2. getBiosDate sends it
	 * only after the other date request has been answered with completion code 0xC7.
	 */
	public IPMIMessage getBIOSDateCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * getBiosDate tries this first. Completion code 0 gives the date from the first ten data
	 * bytes, 0xC7 switches to getBIOSDateCommand, and any other code is thrown.
	 */
	public IPMIMessage getBIOSDateCommand2() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xAC;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Uses 0xf0 with 0x17 rather than the 0xc0 pair. getSCPVer formats every reply byte into a
	 * dotted string.
	 */
	public IPMIMessage getSCPVersionCommand() {
		byte command = (byte) 0xf0;
		byte netFn = (byte) 0x17;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * As the three getOtherSystemMac* methods read the reply, data[0] is the number of MAC
	 * addresses and six bytes per address follow from index 1. Two addresses therefore need 13
	 * data bytes.
	 */
	public IPMIMessage getLAN2MACCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x9f;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Sends 0xc0 with 0x70 and no data, the same bytes as several other 0x70 requests in this
	 * class, and returns the reply without interpreting it.
	 */
	public IPMIMessage calculateMCUUpdateStatus() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Identical request bytes to calculateMCUUpdateStatus; the reply is returned raw to the
	 * caller.
	 */
	public IPMIMessage getCPLDUpdatePercentage() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Sends data {0xc7, 0x01, retry}. setMERecoveryRetry wraps it and throws on a null reply or a
	 * nonzero completion code.
	 */
	public IPMIMessage setMERecoveryRetryFlagCommand(boolean flag) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte retry;
		// The byte is the inverse of the flag: false sends 0x01 and true sends 0x00, so
		// setMERecoveryRetry(true) puts 0x00 in the request.
		if (flag == false) {
			retry = 0x1;
		} else {
			retry = 0;
		}

		byte[] data = { (byte) 0xc7, (byte) 0x01, retry };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x70 with empty data. clearSyslog returns true only on completion code 0.
	 */
	public IPMIMessage clearSyslogCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Builds the same bytes as clearSyslogCommand. clearSyslogWithLog differs from clearSyslog
	 * only in which of the two it calls.
	 */
	public IPMIMessage clearSyslogWithLogCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Data is the single byte 0x70 under code 0x70. isOlderBootOptionDevice compares data[0] of
	 * the reply with 0x02.
	 */
	public IPMIMessage getBootOrderCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = { 0x70 };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x68 with no data. getMultinodeStatus returns data[0] of the reply as the status.
	 */
	public IPMIMessage getMultiNodeStatusCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Data is {0x32, 0x01, status}, with status passed through unchecked as the third byte.
	 */
	public IPMIMessage setMultiNodeStatusCommand(byte status) {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		byte[] data = { 0x32, 0x01, status };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Code 0x70 with no data. getCPUID hands back the full reply data array.
	 */
	public IPMIMessage getCPUIDCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Unlike the other public builders, this one throws IPMIException when send returns null. A
	 * reply with a nonzero completion code is still returned, and resetToDefault passes that code
	 * on to its caller.
	 */
	public IPMIMessage resetToFactoryDefaultsCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x40;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	/**
	 * format is cast to one byte, so only its low eight bits are sent. resetToDefault calls this
	 * with 0 for operation 1 and with 1 for any operation other than 1 or 2. Nonzero completion
	 * codes are returned, not thrown.
	 */
	private IPMIMessage resetBMCConfigurationCommand(int format) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x48;
		byte[] data = { (byte) format };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	/**
	 * Data is the state byte followed by every byte of netMask: a four-byte netMask gives five
	 * data bytes, and an empty one gives just {state}. A null reply or any nonzero completion code
	 * throws, so the four unique-password wrappers only ever receive successful replies. A null
	 * netMask throws NullPointerException at netMask.length.
	 */
	private IPMIMessage uniquePasswordCommand(byte state, byte[] netMask) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x74;
		byte[] data = new byte[netMask.length + 1];

		data[0] = state;
		System.arraycopy(netMask, 0, data, 1, netMask.length);

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call uniquePasswordCommand failed");
		}

		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result;
	}

	/**
	 * Code 0x68 with no data. Only a null reply throws, so isBoardProvision still checks the
	 * completion code itself.
	 */
	private IPMIMessage getBoardProvisionStatusCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] {});
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getBoardProvisionStatus command failed");
		}

		return result;
	}

	/**
	 * The third data byte is sent only when value, read as a signed byte, is 0x00 to 0x7F. Value 2
	 * gives {0x28, 0x03, 0x02}, while (byte) 0x80, which is -128, gives just {0x28, 0x03}. Null
	 * replies and nonzero completion codes both throw.
	 */
	private IPMIMessage getRoTCPLDCommand(byte value) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		int len = 2;
		if (value >= 0)
			len = 3;

		byte[] data = new byte[len];

		data[0] = 0x28;
		data[1] = 0x03;
		if (len >= 3)
			data[2] = value;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getRoTCPLD command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}
		return result;
	}

	/**
	 * Sends the single byte 0x29. It fails the same way as the indexed overload, by throwing on a
	 * null reply or a nonzero completion code. getRotCPLDversion reads the first three reply
	 * bytes.
	 */
	private IPMIMessage getRoTCPLDCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;
		int len = 1;

		byte[] data = new byte[len];

		data[0] = 0x29;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getRoTCPLD command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}
		return result;
	}

	/**
	 * Data {0x1a, 0x00} reads the timeout that setWebSessionTimeoutCommand writes with {0x1a,
	 * 0x01, timeout}. This reader throws on a nonzero completion code as well as on a null reply.
	 */
	private IPMIMessage getWebSessionTimeoutCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] { 0x1a, 0x00 });
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call getWebSessionTime command failed");
		}
		if (result.completionCode != 0) {
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result;
	}

	/**
	 * Only a null reply throws. A nonzero completion code comes back, so setWebSessionTimeout can
	 * report it as false. timeout goes out unchecked as the third byte.
	 */
	private IPMIMessage setWebSessionTimeoutCommand(byte timeout) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		byte[] data = new byte[3];
		data[0] = 0x1a;
		data[1] = 0x01;
		data[2] = timeout;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call setWebSessionTime command failed");
		}

		return result;
	}

	/**
	 * Code 0x68 with empty data; throws on a null reply. The completion code is left to
	 * getIPv6Address, which throws on anything but 0.
	 */
	private IPMIMessage getIpv6Command() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x68;

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, new byte[] {});
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call reset BMC configuration command failed");
		}

		return result;
	}

	/**
	 * Data {0} reads the mode, and setSMCRAKPModeCommand writes it with {1, 0 or 1}. Both throw on
	 * a null reply or a nonzero completion code, so their callers receive only successful replies.
	 */
	private IPMIMessage getSMCRAKPModeCommand() throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x72;
		byte[] data = { 0 };

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call get OEM SMC RAKP command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));
		return result;
	}

	/**
	 * enable becomes the second data byte, 1 for true and 0 for false, after the selector 1.
	 */
	private IPMIMessage setSMCRAKPModeCommand(boolean enable) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x72;
		byte[] data = new byte[2];
		data[0] = 1;
		data[1] = (byte) (enable ? 1 : 0);

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call set OEM SMC RAKP command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));

		return result;
	}

	/**
	 * c1 and c2 are the two data bytes under 0xc0 and 0xa1. getPSUFRU passes the PSU id as c1 and
	 * the chunk number 1 to 8 as c2. Null replies and nonzero completion codes both throw.
	 */
	private IPMIMessage getPSUFRUCommand(byte c1, byte c2) throws IPMIException {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0xa1;
		byte[] data = new byte[2];
		data[0] = c1;
		data[1] = c2;

		IPMIMessage msg = new IPMIMessage();

		msg.setCommandAndData(command, netFn, data);
		IPMIMessage result = ipmiInterface.send(msg);
		if (result == null) {
			throw new IPMIException("Call get OEM PSU FRU command failed");
		}
		if (result.completionCode != 0)
			throw new IPMIException(GlobalDefine.getCompletionCodeString(result.completionCode));

		return result;
	}

	/**
	 * Code 0x70 with no data. getBladePosition and getCMMIP each send this request and read
	 * different offsets of the reply: bytes 44 to 45 and bytes 28 to 31.
	 */
	public IPMIMessage getBladePositionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x70;
		byte[] data = {};

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * Data is the single byte 0x0e under code 0x71. getCMMVersion returns the reply data whole.
	 */
	public IPMIMessage getCMMVersionCommand() {
		byte command = (byte) 0xc0;
		byte netFn = (byte) 0x71;
		byte[] data = { 0x0e };

		IPMIMessage msg = new IPMIMessage();
		msg.setCommandAndData(command, netFn, data);
		return ipmiInterface.send(msg);
	}

	/**
	 * There are three outcomes. Completion code 0 returns true. A rejection posts the completion
	 * code text to MessageCenter and returns false. A null from send posts a fixed message and
	 * returns false. Value 0x03 selects the cycle.
	 */
	public boolean gracefulPowerCycle() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x03);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerCycle");
		return false;
	}

	/**
	 * Same three-way handling as gracefulPowerCycle, with 0x02 as the data byte.
	 */
	public boolean gracefulPowerReset() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x02);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerReset");
		return false;
	}

	/**
	 * Same handling again, with 0x01 as the data byte. A false result does not say whether the
	 * request was rejected or unanswered; only the posted message does.
	 */
	public boolean gracefulPowerShutDown() {
		IPMIMessage result = gracefulPowerControlCommand((byte) 0x01);
		if (result != null) {

			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute gracefulPowerShutDown");
		return false;
	}

	/**
	 * Returns true only on completion code 0. Both failure paths post to MessageCenter and return
	 * false.
	 */
	public boolean clearChassisIntrusion() {
		IPMIMessage result = clearChassisIntrusionCommand();

		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute clear chassis intrusion command");
		return false;
	}

	/**
	 * Reports failure by throwing a plain Exception, not IPMIException, for both a null reply and
	 * a nonzero completion code. Any nonzero data[0] counts as lit, so 0x01 and 0xFF both give
	 * true. An empty data array throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isUIDLit() throws Exception {
		IPMIMessage result = isUIDLitCommand();
		if (result == null) {
			throw new Exception("Can't execute get UID LED state");
		} else if (result.completionCode != 0) {
			throw new Exception(GlobalDefine.getCompletionCodeString(result.completionCode));
		}

		return result.data[0] != 0;
	}

	/**
	 * Returns true only when the reply's completion code is 0; the reply data is not read.
	 */
	public boolean enableUIDLED() {
		IPMIMessage result = enableUIDLEDCommand();
		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute enable UID LED");
		return false;
	}

	/**
	 * Mirrors enableUIDLED, using the 0x0E request.
	 */
	public boolean disableUIDLED() {
		IPMIMessage result = disableUIDLEDCommand();
		if (result != null) {
			if (result.completionCode == 0) {
				return true;
			} else {
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(result.completionCode));
				return false;
			}
		}

		MessageCenter.getInstance().put(this, "Can't execute disable UID LED");
		return false;
	}


	
	/**
	 * Only a data[0] of exactly 1 counts as present. A value of 0 or 2, or any failure, returns
	 * false, and failures are also posted to MessageCenter.
	 */
	public boolean isUIDPresent()
	{
		IPMIMessage ipmiMsg = isUIDPresentCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return (int) ipmiMsg.data[0] == 1;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isUIDPresent");

		return false;
	}
	
	/**
	 * Creates a new IPMIMessagingCommand over the same interface and reads the system GUID on
	 * every call, so each lookup costs two requests. The result is a new two-byte array holding
	 * data[0] and data[1] in reply order, or null after posting a message on failure.
	 */
	public byte[] getProductID()
	{
		IPMIMessage ipmiMsg;
		
		IPMIMessagingCommand msgCommand = new IPMIMessagingCommand(getIPMIInterface());
		byte []guid = msgCommand.getSystemGUID();
		
		// The GUID only selects which of the two product-ID builders is used. The reply is parsed
		// the same way below whichever one is chosen.
		if (IPMIMessagingCommand.isP8DTUGUID(guid) || IPMIMessagingCommand.isPOWER9GUID(guid))
			ipmiMsg = getProductID_P8_Command();
		else
			ipmiMsg = getProductIDCommand();
		
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[2];
				data[0] = ipmiMsg.data[0];
				data[1] = ipmiMsg.data[1];
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Product ID");

		return null;
	}

	/**
	 * Sends getProductIDCommand directly, without the GUID check in getProductID, and keeps the
	 * low three bits of data[3]. The result is 0 to 7; for example, data[3] = 0x2D gives 0x05.
	 * Failures also return 0, so a zero count and a failed call look the same.
	 */
	public byte getNumberOfMacBy3021()
	{
		IPMIMessage ipmiMsg = getProductIDCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return (byte) (ipmiMsg.data[3]&0x07);
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Product ID");

		return 0;
	}

	/**
	 * Copies data bytes 4 through 9 of the product-ID reply into a new six-byte array, so the
	 * reply must have at least ten data bytes. Returns null after posting a message on failure.
	 */
	public byte[] getSystemMACAddress()
	{
		IPMIMessage ipmiMsg = getProductIDCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[6];
				data[0] = ipmiMsg.data[4];
				data[1] = ipmiMsg.data[5];
				data[2] = ipmiMsg.data[6];
				data[3] = ipmiMsg.data[7];
				data[4] = ipmiMsg.data[8];
				data[5] = ipmiMsg.data[9];
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC address");

		return null;
	}
	
	/**
	 * getIpv6Command already throws on a null reply, and a nonzero completion code throws below.
	 * Only whole 17-byte entries are decoded: a 35-byte reply gives a count of 2, and its last
	 * byte is ignored.
	 */
	public LinkedList<String> getIPv6Address() throws IPMIException
	{
		IPMIMessage ipmiMsg = getIpv6Command();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				LinkedList<String> list = new LinkedList<String>();
				int count;
				// each entry: 16 address bytes followed by the prefix length
				count = ipmiMsg.data.length / 17;
				
				
				// Entry i starts at offset 17 * i. Its sixteen address bytes become eight
				// colon-separated groups, each made of two byteToHex results, with no zero
				// compression. Byte 16, masked with 0xFF to read 0 to 255, follows a slash as the
				// prefix length.
				for(int i=0;i<count;i++){
					String address;
					int offset = 17 * i;
					address = ByteUtility.byteToHex(ipmiMsg.data[0 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[1 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[2 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[3 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[4 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[5 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[6 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[7 + offset]) + ":" + 
							  ByteUtility.byteToHex(ipmiMsg.data[8 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[9 + offset]) + ":" + 
							  ByteUtility.byteToHex(ipmiMsg.data[10 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[11 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[12 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[13 + offset]) + ":" +
							  ByteUtility.byteToHex(ipmiMsg.data[14 + offset]) + ByteUtility.byteToHex(ipmiMsg.data[15 + offset]) + "/" +
							  (int)(ipmiMsg.data[16 + offset] & 0x000000FF);

					list.add(address);
				}
						  
				return list;
			} else
				throw new IPMIException(GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else {
			MessageCenter.getInstance().put(this, "Can't execute get System MAC address");
			return null;
		}
	}


	/**
 	 * @return number of other system MACs
	 */
	public byte getOtherSystemMacNumber() throws Exception
	{
		IPMIMessage ipmiMsg;
		
		// Any exception from the request is swallowed and turned into 0. That is the same value
		// returned when the reply reports no other MACs or the call fails.
		try {
			ipmiMsg = getLAN2MACCommand();
		}
		catch (Exception ex) {
			return 0;
		}
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				// data[0] is a signed byte returned as is, so a count of 0x80 or more comes back
				// negative.
				return ipmiMsg.data[0];
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return 0;
	}

	/**
	 * The result length is data[0] * 6, so a count of 2 copies twelve bytes starting at index 1.
	 * An exception from the request returns null. A negative count byte makes the allocation throw
	 * NegativeArraySizeException, and a reply shorter than the count implies makes arraycopy
	 * throw.
	 */
	public byte[] getOtherSystemMacAddress() throws Exception
	{
		IPMIMessage ipmiMsg;
		try {
			ipmiMsg = getLAN2MACCommand();
		}
		catch (Exception ex) {
			return null;
		}
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[ipmiMsg.data[0]*6];
				System.arraycopy(ipmiMsg.data, 1, data, 0, data.length);
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return null;
	}

	/**
	 * Sends the LAN2MAC request twice: once here and once inside getOtherSystemMacNumber. The
	 * count comes from the second reply and the address from the first. The address for index
	 * starts at byte 1 + index * 6, so with three addresses index 2 reads bytes 13 to 18.
	 */
	public byte[] getOtherSystemMacAddressByIndex(int index) throws Exception
	{
		IPMIMessage ipmiMsg;
		byte macNum;
		
		try {
			ipmiMsg = getLAN2MACCommand();
			macNum = getOtherSystemMacNumber();
		}
		catch (Exception ex) {
			return null;
		}
		// Rejects indexes past the last address: with macNum 3, index 3 or more is refused, and
		// with macNum 0 even index 0 is. A negative index passes this check, and arraycopy then
		// throws.
		if (index > macNum-1)
			return null;
		
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0) {
				byte[] data = new byte[6];
				System.arraycopy(ipmiMsg.data, 1+index*6, data, 0, 6);
				return data;
			} else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get System MAC2 address");

		return null;
	}

	
	/**
	 * data is forwarded to setProductIDCommand, which swaps its first two bytes. Returns true only
	 * on completion code 0.
	 */
	public boolean setProductID(byte []data)
	{
		IPMIMessage ipmiMsg = setProductIDCommand(data);
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return true;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute set Product ID");
		
		return false;
	}
	
	
	/**
	 * Returns exactly what getProductID returns, including null on failure, with the two bytes in
	 * reply order.
	 */
	public byte[] getBoardModelByte() {
		byte[] busID = getProductID();
		return busID;
	}

	/**
	 * Makes two passes over idToBoard. The first pass pairs column 1 with busID[1] and column 2
	 * with busID[0]; the second tries the opposite pairing. The first matching row in table order
	 * wins, so busID {0x79, 0x1D} matches the first row, whose columns are 1D and 79, in the first
	 * pass. Every comparison parses the hex cells again with ByteUtility.hexToBytes. A null busID
	 * returns null, and fewer than two bytes throws.
	 */
	public static String getBoardModel(byte []busID)
	{
		if (busID != null) {
			for( int i = 0; i < idToBoard.length; i++) {
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[1] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[0])
				{
					return idToBoard[i][0];
				}
			}
			for( int i = 0; i < idToBoard.length; i++) {
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[0] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[1])
				{
					return idToBoard[i][0];
				}
			}
		}
		return null;
	}

	/**
	 * Returns an empty string when getProductID fails, whereas the static overload returns null
	 * when nothing matches. Product ID {0x11, 0xBC} is special-cased because two table rows share
	 * columns BC and 11, and the plain lookup would always return the earlier one. The GUID check
	 * chooses between those two names instead.
	 */
	public String getBoardModel()
	{
		byte []busID = getProductID();
		if (busID == null) {
			return "";
		}
		
		if (busID[0] == 0x11 && busID[1] == (byte) 0xbc) {
			// This path creates another IPMIMessagingCommand and sends an extra GUID request.
			IPMIMessagingCommand msgCommand = new IPMIMessagingCommand(getIPMIInterface());
			byte[] guid = msgCommand.getSystemGUID();
			if (IPMIMessagingCommand.isATENGUID(guid)) {
				return "H8DG6/i-F";
			} else {
				return "BHQG6/E";
			}
		} else
			return getBoardModel(busID);
	}
	
	/**
	 * Uses the plain table lookup, without the GUID special case in getBoardModel. Returns null
	 * when the product ID cannot be read.
	 */
	public String getBoardModelWebLink()
	{
		byte []busID = getProductID();
		return getBoardModelLink(busID);
	}


	/**
	 * Mirrors the two-pass search of the static getBoardModel but returns the fourth column. The
	 * first matching row decides, so a match without a link returns null at once instead of
	 * searching further. For example, busID {0x11, 0x07} matches a row with columns 07 and 11 that
	 * carries a link in the first pass.
	 */
	public String getBoardModelLink(byte []busID)
	{
		if (busID != null) {
			for( int i = 0; i < idToBoard.length; i++) {
				// Same byte order as the static getBoardModel: busID[1] is compared with column 1
				// first, so the link is the one of the row whose name getBoardModel returns.
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[1] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[0])
				{
					if (idToBoard[i].length == 4)
						return idToBoard[i][3];
					else
						return null;
				}
			}
			for( int i = 0; i < idToBoard.length; i++) {
				if (ByteUtility.hexToBytes(idToBoard[i][1])[0] == busID[0] && ByteUtility.hexToBytes(idToBoard[i][2])[0] == busID[1])
				{
					if (idToBoard[i].length == 4)
						return idToBoard[i][3];
					else
						return null;
				}
			}
		}
		
		return null;
	}	

	/**
	 * The reply's data array is returned directly, without a copy; null is returned after posting
	 * a message on failure.
	 */
	public byte[] getSensors()
	{
		IPMIMessage ipmiMsg = getSensorsCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get Sensors");

		return null;
	}
	
	/**
	 * Returns the raw reply data without interpreting it. On failure, posts the completion code
	 * text or a fixed message and returns null.
	 */
	public byte[] getSIMxxLanDriver(){
		IPMIMessage ipmiMsg = getSIMxxLanDriverCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute get getSIMxxLanDriver");

		return null;
	}
	
	/**
	 * Any failure returns false, the same answer as a reply whose data[0] is not 1.
	 */
	public boolean checkNoVMAndWeb(){
		IPMIMessage ipmiMsg = checkNoVMandWebCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0){
				return ipmiMsg.data[0] == 1;// 1 -- No VM 
			}
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute checkNoVMandWebCommand");

		return false;
	}
	
	/**
	 * Same shape as checkNoVMAndWeb: true only for data[0] == 1, and false on any failure.
	 */
	public boolean isOfficeBlade(){
		IPMIMessage ipmiMsg = isOfficeBladeCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return ipmiMsg.data[0] == 1;
			else
				MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(ipmiMsg.completionCode));
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isOfficeBlade");

		return false;

	}

	/**
	 * A nonzero completion code returns false without posting a message, unlike the other checks
	 * here; only a null reply is reported to MessageCenter.
	 */
	public boolean isBackupAndRestoreFuncExist(){
		IPMIMessage ipmiMsg = isBackupAndRestoreFuncExistCommand();
		if (ipmiMsg != null) {
			if (ipmiMsg.completionCode == 0)
				return true;
		} else 
			MessageCenter.getInstance().put(this, "Can't execute isBackupAndRestoreFuncExist");

		return false;

	}

	/**
	 * Reads the configuration and its CRC through KIRAConfiguration before the try block, so
	 * failures there propagate without touching the file. The file receives the configuration
	 * bytes followed by the CRC bytes, encrypted together when encryptFlag is set. Any existing
	 * content is replaced, because the stream opens with append false. Returns true only after the
	 * write call finishes.
	 */
	public boolean backupConfiguration(File destinationFile, boolean encryptFlag)throws IPMIException, IOException {
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);
		boolean retVal = false;

		byte [] bConfig = kConfig.backupConfiguration();
		byte [] bCRCData = kConfig.getconfigCRC();
		byte [] bKIRAData;
		FileOutputStream out = null;
		FileChannel outChannel =null;

		try {
			bKIRAData = new byte[bConfig.length+bCRCData.length];
			System.arraycopy(bConfig, 0, bKIRAData, 0, bConfig.length);
			System.arraycopy(bCRCData, 0, bKIRAData, bConfig.length, bCRCData.length);

			// Encryption covers the CRC as well, so restoreConfiguration must decrypt before it
			// can split off the last four bytes.
			if (encryptFlag) {
				bKIRAData = kConfig.encrypt(bKIRAData);
			}
			out = new FileOutputStream(destinationFile, false);
			outChannel = out.getChannel();
			outChannel.write(ByteBuffer.wrap(bKIRAData));
			retVal = true;
		}
		catch (IOException ex) {
			throw ex;
		}
		finally {
			// If the FileOutputStream constructor fails, out and outChannel are still null. The
			// NullPointerException from close is swallowed here, so the original IOException is
			// the one that propagates.
			try {
				out.close();
				outChannel.close();
			} catch (Exception ex) {
			}
		}
		return retVal;
	}

	/**
	 * Reverses backupConfiguration. It reads the whole file, decrypts it when decryptFlag is set,
	 * then treats the last four bytes as the CRC and everything before them as configuration. A
	 * 104-byte payload gives 100 configuration bytes and a 4-byte CRC; a payload under four bytes
	 * throws NegativeArraySizeException. Both parts go to KIRAConfiguration.restoreConfiguration
	 * together with true and ipmbSlaveAddress, and its result is returned.
	 */
	public boolean restoreConfiguration(File sourceFile, boolean decryptFlag, byte ipmbSlaveAddress)throws IPMIException, IOException {
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);

		FileInputStream in = null;
		byte [] bKIRAData, bData;
		byte [] bCRCData;


		// The whole file must fit in one int-indexed byte array, so larger files are rejected
		// before any allocation.
		if (sourceFile.length() > Integer.MAX_VALUE)
			throw new IOException("File size is more than Integer.MAX_VALUE"
					+ sourceFile.length());

		bData = new byte[(int) sourceFile.length()];


		try {
			in = new FileInputStream(sourceFile);
			// The loop keeps calling read until the array is full or read returns -1 at end of
			// stream. A file shorter than its reported length leaves offset short, and the check
			// below throws.
			int offset = 0;
			int numRead = 0;
			// Read and verify each chunk of the file

			while (offset < bData.length && (numRead = in.read(bData, offset, bData.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < bData.length)
				throw new IOException("Could not completely read file " + sourceFile.getName());

			if (decryptFlag) {
				bKIRAData = kConfig.decrypt(bData);
			} else {
				bKIRAData = bData;
			}
			// The CRC always takes exactly the last four bytes of the decrypted or raw payload,
			// matching the layout backupConfiguration writes.
			bCRCData = new byte[4];

			bData = new byte[bKIRAData.length-4];
			System.arraycopy(bKIRAData, 0, bData, 0, bData.length);
			System.arraycopy(bKIRAData, bKIRAData.length-4, bCRCData, 0, bCRCData.length);
		}
		catch (IOException ex) {
			throw ex;
		}finally {
			// in is still null if the FileInputStream constructor failed. The resulting
			// NullPointerException is swallowed so the original exception propagates.
			try {
				in.close();
			} catch (Exception ex) {
			}
		}

		return kConfig.restoreConfiguration(bData, bCRCData,true, ipmbSlaveAddress);
	}

	/**
	 * Reads a backup file and splits off the last four bytes as the CRC, as restoreConfiguration
	 * does, but always decrypts and prints the result instead of restoring it. The configuration
	 * is printed as text and the CRC in hex.
	 */
	public void listDecryptedConfigurationFile(File sourceFile) throws IPMIException, IOException{
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);

		FileInputStream in = null;
		byte [] bKIRAData, bData;
		byte [] bCRCData;


		if (sourceFile.length() > Integer.MAX_VALUE)
			throw new IOException("File size is more than Integer.MAX_VALUE"
					+ sourceFile.length());

		bData = new byte[(int) sourceFile.length()];


		try {
			in = new FileInputStream(sourceFile);
			int offset = 0;
			int numRead = 0;
			// Read and verify each chunk of the file

			while (offset < bData.length && (numRead = in.read(bData, offset, bData.length - offset)) >= 0) {
				offset += numRead;
			}

			if (offset < bData.length)
				throw new IOException("Could not completely read file " + sourceFile.getName());

			bKIRAData = kConfig.decrypt(bData);
			bCRCData = new byte[4];

			bData = new byte[bKIRAData.length-4];
			System.arraycopy(bKIRAData, 0, bData, 0, bData.length);
			System.arraycopy(bKIRAData, bKIRAData.length-4, bCRCData, 0, bCRCData.length);
		}
		catch (IOException ex) {
			throw ex;
		}finally {
			try {
				in.close();
			} catch (Exception ex) {
			}
		}
		// The String constructor decodes with the platform default charset, so configuration bytes
		// that are not text in that charset print as replacement characters.
		System.out.println(new String(bData));
		System.out.println("CRC= " + ByteUtility.bytesToHex(bCRCData));
	}
	
	/**
	 * Delegates to a new KIRAConfiguration over the same interface and returns its result
	 * unchanged.
	 */
	public boolean syncCMMCoinfiguration() throws IPMIException{
		KIRAConfiguration kConfig = new KIRAConfiguration(ipmiInterface);
		return kConfig.syncCMMConfiguration();
	}

	/**
	 * Posts a message and returns false both when no reply comes and when the completion code is
	 * nonzero. Returns true only when data[0] is exactly 1.
	 */
	public boolean isVLANCommandSupported() {
		IPMIMessage ipmiMsg = isOEMCommandSupported((byte) 1);
		if (ipmiMsg != null && ipmiMsg.completionCode == 0)
			return (int) ipmiMsg.data[0] == 1;

		MessageCenter.getInstance().put(this, "Can't execute isOEMCommandSupported");
		return false;
	}
	
	/**
	 * NetworkInfo is an inner, non-static class, so it needs an enclosing IPMIOEMCommand; this
	 * factory supplies one for callers outside the class.
	 */
	public NetworkInfo createNetworkInfo() {
		return new NetworkInfo();
	}
	
	/**
	 * Returns data[0] of the {0x00} read. ccode2Exception, inherited from the superclass, builds
	 * the exception for a nonzero completion code.
	 */
	public byte getFANSpeedMode() throws IPMIException {
		IPMIMessage ipmiMsg = getFanSpeedModeCommand();

		if (ipmiMsg == null) {
			throw new IPMIException("Call getFanSpeedModeCommand failed");
		}

		if (ipmiMsg.completionCode != 0) {
			throw ccode2Exception(ipmiMsg);
		}
		
		return ipmiMsg.data[0];
	
	}
	
	/**
	 * Throws on a null reply or a nonzero completion code and otherwise returns nothing; the reply
	 * data is not read.
	 */
	public void setFANSpeedMode(byte mode) throws IPMIException {
		IPMIMessage ipmiMsg = setFanSpeedModeCommand(mode);

		if (ipmiMsg == null) {
			throw new IPMIException("Call setFanSpeedModeCommand failed");
		}

		if (ipmiMsg.completionCode != 0) {
			throw ccode2Exception(ipmiMsg);
		}
	}

    /**
     * Exactly one data byte is accepted. A null or longer data array is reported as an unsupported
     * command even when the completion code is 0.
     */
    public byte getFANSpeedModeCapability() throws IPMIException
    {
        IPMIMessage msg = getFanSpeedModeCapabilityCommand();
        if(msg == null){
            throw new IPMIException("Call getFanSpeedModeCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        if(msg.data == null || msg.data.length != 1){
            throw new IPMIException("Call getFanSpeedModeCommand failed (Not supported Command)");
        }
        return msg.data[0];
    }

    /**
     * An exception from building or sending the request returns null, whereas a null reply or a
     * nonzero completion code throws, so callers must handle both. A reply shorter than 30 data
     * bytes makes arraycopy throw.
     */
    public byte[] getFirmwareBuild() throws IPMIException
    {
        IPMIMessage msg = null;
        try {
            msg = getFirmwareBuildCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getFirmwareBuildCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }

        byte[] imageBuild = new byte[10];
        //Get the Firmware build date,bytes 20-29 of data
        System.arraycopy(msg.data, 20, imageBuild, 0, 10);
        return imageBuild;
    }

    /**
     * Same split as getFirmwareBuild: an exception while sending returns null, and a null reply or
     * a rejection throws. An empty reply also returns null. The result is a new copy of every data
     * byte.
     */
    public byte[] getBiosVer() throws IPMIException
    {
        IPMIMessage msg = null;
        try {
            msg = getBIOSVerCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getBIOSVerCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        if(msg.data.length == 0){
            return null;
        }
        byte[] biosVer = new byte[msg.data.length];
        System.arraycopy(msg.data, 0, biosVer, 0, biosVer.length);
        return biosVer;
    }

    /**
     * The do-while(false) block runs once; it exists so that break can jump to the final throw
     * when either request returns null. Ten bytes are copied from offset 0 of whichever reply
     * succeeds. An exception while sending returns null instead of throwing.
     */
    public byte[] getBiosDate() throws IPMIException
    {
        IPMIMessage msg = null;
        do {
            try {
                msg = getBIOSDateCommand2();
            } catch (Exception e) {
                return null;
            }
            if(msg == null){
                break;
            }
            // completionCode is a byte, since resetToDefault returns it as one, so the 0xC7 test
            // below needs the (byte) cast. The int 199 never equals a byte, while (byte) 0xC7 is
            // -57.
            if(msg.completionCode == 0){
                byte[] biosDate = new byte[10];
                System.arraycopy(msg.data, 0, biosDate, 0, 10);
                return biosDate;
            }
            else if(msg.completionCode == (byte)0xC7){
                // Fall back to the older BIOS date command
                try {
                    msg = getBIOSDateCommand();
                } catch (Exception e) {
                    return null;
                }
                if(msg == null){
                    break;
                }
                if(msg.completionCode == 0){
                    byte[] biosDate = new byte[10];
                    System.arraycopy(msg.data, 0, biosDate, 0, 10);
                    return biosDate;
                }
                else{
                    throw this.ccode2Exception(msg);
                }
            }
            else{
                throw this.ccode2Exception(msg);
            }
        } while (false);
        throw new IPMIException("Call getBIOSDateCommand failed");
    }

    /**
     * The first byte is printed in decimal with String.valueOf, which treats a byte as signed, so
     * 0x80 and above appear negative. Each later byte follows a dot as byteToHex text. An
     * exception while sending returns null, a null reply or rejection throws, and an empty reply
     * returns null.
     */
    public String getSCPVer() throws IPMIException
    {
        String ret = null;

        IPMIMessage msg = null;
        try {
            msg = getSCPVersionCommand();
        } catch (Exception e) {
            return null;
        }
        if(msg == null){
            throw new IPMIException("Call getSCPVerCommand failed");
        }
        if(msg.completionCode != 0){
            throw this.ccode2Exception(msg);
        }
        if(msg.data.length == 0){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<msg.data.length;i++)
        {
            if(i == 0)
                sb.append(String.valueOf(msg.data[i]));
            else{
                sb.append(".");
                sb.append(ByteUtility.byteToHex(msg.data[i]));
            }
        }

        ret = sb.toString();

        return ret;
    }

    /**
     * Operation 1 calls resetBMCConfigurationCommand(0), 2 calls resetToFactoryDefaultsCommand,
     * and any other value calls resetBMCConfigurationCommand(1). Exceptions are swallowed and,
     * like a null reply, give -1; otherwise the completion code is returned, with 0 meaning
     * success. Because -1 as a byte equals 0xFF, a reply with completion code 0xFF cannot be told
     * apart from a failure.
     */
    public byte resetToDefault(int operation)
    {
        IPMIMessage msg = null;
        try {
            if(operation == 1){
                msg = this.resetBMCConfigurationCommand(0);
            }
            else if(operation == 2){
                msg = this.resetToFactoryDefaultsCommand();
            }
            else {
                msg = this.resetBMCConfigurationCommand(1);
            }
        } catch (Exception e) {

        }
        if(msg == null){
            return -1;
        }
        return msg.completionCode;
    }

    /**
     * The password is sent as newpass.getBytes(), encoded with the platform default charset, after
     * state 0x01. uniquePasswordCommand throws on a null reply or a nonzero completion code, so
     * reaching the check below means the request succeeded. A null newpass throws
     * NullPointerException.
     */
    public boolean setUniquePassword(String newpass) throws IPMIException
    {
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, newpass.getBytes());

        if(msg != null && msg.completionCode == 0){
            return true;
        }

        return false;
    }

    /**
     * Sends state 0x01 with no further bytes and reads data[0] == 0x01 as an existing password.
     * Any other value returns false, and failures throw from uniquePasswordCommand.
     */
    public boolean checkIfUniquePasswordExist() throws IPMIException
    {
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, new byte[0]);

        if(msg != null && msg.completionCode == 0){
            if(msg.data[0] == 0x01) //Password exist.
                return true;
        }

        return false;
    }

    /**
     * Uses state 0x03 with the candidate password bytes in the default charset. Only data[0] ==
     * 0x01 counts as valid; failures throw from uniquePasswordCommand.
     */
    public boolean ValidateUniquePassword(String pass) throws IPMIException
    {
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x03, pass.getBytes());

        if(msg != null && msg.completionCode == 0){
            if(msg.data[0] == 0x01) //successful validate.
                return true;
        }

        return false;
    }

    /**
     * Sends state 0x01 followed by four fixed bytes and returns true on success; failures throw
     * from uniquePasswordCommand.
     */
    public boolean lockUniquePassword() throws IPMIException
    {
        IPMIMessage msg = this.uniquePasswordCommand((byte)0x01, new byte[]{0x4c,(byte)0x4f,(byte)0x43,(byte)0x4B});

        if(msg != null && msg.completionCode == 0){
            return true;
        }

        return false;
    }

    /**
     * Prints the three reply bytes in reverse order (data[2], data[1], data[0]), each through
     * byteToHex and joined with dots, then lowercases the result. Only IPMIException is caught and
     * turned into null. A reply with fewer than three data bytes makes arraycopy throw
     * IndexOutOfBoundsException, which is not caught.
     */
    public String getRotCPLDversion()
    {
        byte[] rawver = new byte[3];
        IPMIMessage msg = null;
        try {
            msg = getRoTCPLDCommand();
            System.arraycopy(msg.data, 0, rawver, 0, 3);
        } catch (IPMIException e) {
            return null;
        }

        //3 bytes, reported as xx.xx.xx.
        String ver = ByteUtility.byteToHex(rawver[2]) + "."
                + ByteUtility.byteToHex(rawver[1]) + "."
                + ByteUtility.byteToHex(rawver[0]);
        return ver.toLowerCase();
    }

    /**
     * Same formatting for the indexed request. As getRoTCPLDCommand(byte) shows, index values 0x80
     * to 0xFF drop the third request byte.
     */
    public String getRotCPLDversion(byte index)
    {
        byte[] rawver = new byte[3];
        IPMIMessage msg = null;
        try {
            msg = getRoTCPLDCommand(index);
            System.arraycopy(msg.data, 0, rawver, 0, 3);
        } catch (IPMIException e) {
            return null;
        }

        //3 bytes, reported as xx.xx.xx.
        String ver = ByteUtility.byteToHex(rawver[2]) + "."
                + ByteUtility.byteToHex(rawver[1]) + "."
                + ByteUtility.byteToHex(rawver[0]);
        return ver.toLowerCase();
    }

    /**
     * getSMCRAKPModeCommand already throws on null replies and nonzero completion codes, so the
     * test here only matters for a null data array. Returns true only for data[0] == 0x01.
     */
    public boolean isSMCRakpEnabled() throws IPMIException
    {
        IPMIMessage msg = this.getSMCRAKPModeCommand();
        if(msg == null || msg.completionCode != 0 || msg.data == null){
            return false;
        }

        return msg.data[0] == 0x01;
    }

    /**
     * The result is data[0] of the set reply compared with 0x01, not the value of enabled.
     */
    public boolean setSMCRakpMode(boolean enabled) throws IPMIException
    {
        IPMIMessage msg = this.setSMCRAKPModeCommand(enabled);

        if(msg == null || msg.completionCode != 0 || msg.data == null){
            return false;
        }

        return msg.data[0] == 0x01;
    }

    /**
     * Issues eight requests, chunk numbers 1 through 8, and places chunk i at offset (i - 1) *
     * 0x20, so chunk 8 lands at 224 in the 256-byte buffer. A reply shorter than 32 bytes leaves
     * zeros in its slot, and a longer one overlaps the next slot. A chunk-8 reply over 32 bytes
     * makes arraycopy throw. Any failing chunk throws, and the chunks already read are dropped.
     */
    public byte[] getPSUFRU(byte psuID) throws IPMIException
    {
        //align as packet size per 0x20
        byte[] fruData = new byte[0x0100];
        for(int i=1;i<9;i++){
            IPMIMessage msg = this.getPSUFRUCommand(psuID, (byte)i);
            System.arraycopy(msg.data, 0, fruData, (i-1)*0x20, msg.data.length);
        }

        return fruData;
    }

    /**
     * Data {0x00} under 0xc0 and 0x2b reads the record that getAllNetworkInfo decodes with
     * NetworkInfo.fromRaw.
     */
    public IPMIMessage getAllNetworkInfoCommand()
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1];
        data[0] = 0x00;
        msg.setCommandAndData((byte)0xc0, (byte)0x2b, data);
        return ipmiInterface.send(msg);
    }

    /**
     * Prefixes netInfo with the selector 0x01, so the 15-byte array from NetworkInfo.toRaw becomes
     * 16 data bytes.
     */
    public IPMIMessage setAllNetworkInfoCommand(byte[] netInfo)
    {
        IPMIMessage msg = new IPMIMessage();
        byte[] data = new byte[1+netInfo.length];
        data[0] = 0x01;
        System.arraycopy(netInfo, 0, data, 1, netInfo.length);

        msg.setCommandAndData((byte)0xc0, (byte)0x2b, data);
        return ipmiInterface.send(msg);
    }

    /**
     * Decoded view of the 15-byte network record. Byte 0 is the IP source, bytes 1-4 the IP, 5-8
     * the subnet and 9-12 the gateway. Two VLAN bytes follow: the first holds the low eight ID
     * bits, and the second holds the upper four ID bits in its low nibble and the enable flag in
     * bit 7.
     */
    public class NetworkInfo{
        /**
         * Keeps the array passed to fromRaw, for toString only. toRaw builds a new array and does
         * not update this field.
         */
        byte[] raw;
        public byte ipSource;
        public String ip;
        public String subnet;
        public String gateway;
        public int vLanID;
        public boolean isVLANEnabled;

        /**
         * Needs at least 15 bytes; a shorter array throws ArrayIndexOutOfBoundsException. Each
         * address byte is masked with 0xff, so bytes above 0x7F print as 128 to 255 rather than as
         * negative numbers.
         */
        public void fromRaw(byte[] data)
        {
            int index = 0;
            ipSource = data[index++];
            ip  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);
            subnet  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);
            gateway  = ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff) + "." + ((data[index++]) & 0xff);

            // The VLAN ID combines twelve bits: data[13] = 0x34 and data[14] = 0x81 give 0x34 +
            // (0x1 << 8) = 308, and bit 7 of data[14] then sets isVLANEnabled. This method only
            // ever sets the flag, never clears it.
            vLanID = (int)(((data[index]) & 0xff) + ((((data[index+1] & 0x0f)) & 0xff) << 8));
            index+=2;
            // The high bit of the second VLAN byte is the enable flag
            if(((byte)(data[index-1] & 0x80)) == (byte)0x80)
                isVLANEnabled = true;

            raw = data;
        }
        /**
         * Inverse of fromRaw: vLanID 308 becomes 0x34 and 0x01, and with isVLANEnabled set the
         * second byte becomes 0x81. Each address must convert through ByteUtility.ipToBytes to at
         * least four bytes. A vLanID above 0xFFF spills into bits that fromRaw drops or reads as
         * the enable flag, because fromRaw keeps only the low nibble as ID bits.
         */
        public byte[] toRaw(){
            byte[] bs = new byte[15];

            int index = 0;
            bs[index++] = ipSource;

            System.arraycopy(ByteUtility.ipToBytes(ip), 0, bs, index, 4);
            index+=4;
            System.arraycopy(ByteUtility.ipToBytes(subnet), 0, bs, index, 4);
            index+=4;
            System.arraycopy(ByteUtility.ipToBytes(gateway), 0, bs, index, 4);
            index+=4;

            bs[index++] = (byte)vLanID;
            bs[index++] = (byte)(vLanID >> 8);
            if(isVLANEnabled){
                int b = bs[index-1];
                b = b | 0x80;
                bs[index-1] = (byte)(b);
            }

            return bs;
        }

        /**
         * The raw line shows the array last given to fromRaw, which need not match the fields
         * after they have been edited.
         */
        public String toString()
        {
            String ret = "\n IP Source = 0X" + ByteUtility.byteToHex(ipSource);
            ret += "\n IP = " + ip;
            ret += "\n Subnet = " + subnet;
            ret += "\n gateway  = " + gateway;
            ret += "\n vLanID  = " + vLanID;
            ret += "\n isVlanEnable  = " + isVLANEnabled;
            ret += "\n raw  = " + ByteUtility.bytesToHex(raw);

            return ret;
        }
    }

    /**
     * Throws on a null reply or a nonzero completion code, then decodes the reply data into a
     * NetworkInfo created through this instance.
     */
    public NetworkInfo getAllNetworkInfo() throws IPMIException
    {
        IPMIMessage msg = this.getAllNetworkInfoCommand();
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getAllNetworkInfoCommand failed");
        }

        NetworkInfo info = new NetworkInfo();
        info.fromRaw(msg.data);
        return info;
    }

    /**
     * info.toRaw must succeed before anything is sent; a null reply or a nonzero completion code
     * throws.
     */
    public void setAllNetworkInfo(NetworkInfo info) throws IPMIException
    {
        IPMIMessage msg = this.setAllNetworkInfoCommand(info.toRaw());
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call setAllNetworkInfoCommand failed");
        }
    }

    /**
     * Returns true only on completion code 0. Otherwise it posts the completion code text or a
     * fixed message and returns false.
     */
    public boolean clearSyslog(){
        IPMIMessage msg = this.clearSyslogCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return true;
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return false;
    }

    /**
     * Same handling as clearSyslog, applied to the second clear request.
     */
    public boolean clearSyslogWithLog(){
        IPMIMessage msg = this.clearSyslogWithLogCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return true;
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return false;
    }

    /**
     * Returns true on failure as well as for an older device. data[0] is compared as a signed
     * byte: 0x00 and 0x01 give true, 0x02 to 0x7F give false, and 0x80 and above, being negative,
     * give true.
     */
    public boolean isOlderBootOptionDevice(){
        IPMIMessage msg = this.getBootOrderCommand();
        if(msg != null){
            if(msg.completionCode == 0)
                return msg.data[0]<0x02;
            else
                MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }else{
            MessageCenter.getInstance().put(this, "Can't execute clear system event log command");
        }

        return true;
    }

    /**
     * setMERecoveryRetryFlagCommand inverts enabled into the request byte. Null replies and
     * nonzero completion codes throw.
     */
    public void setMERecoveryRetry(boolean enabled) throws IPMIException{
        IPMIMessage msg = this.setMERecoveryRetryFlagCommand(enabled);
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call setMERecoveryRetryFlagCommand failed");
        }
    }

    /**
     * Returns data[0] of the 0x68 reply; any failure throws.
     */
    public byte getMultinodeStatus() throws IPMIException{
        IPMIMessage msg = this.getMultiNodeStatusCommand();
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }

        return msg.data[0];
    }

    /**
     * status is forwarded as the third data byte; any failure throws, with the same message text
     * as the getter.
     */
    public void setMultinodeStatus(byte status) throws IPMIException{
        IPMIMessage msg = this.setMultiNodeStatusCommand(status);
        if(msg == null || msg.completionCode != 0){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }
    }

    /**
     * A nonzero completion code is printed to standard output, not posted to MessageCenter, before
     * the exception. The returned array is the reply's own data.
     */
    public byte[] getCPUID() throws IPMIException{
        IPMIMessage msg = this.getCPUIDCommand();
        if(msg != null){
            if(msg.completionCode == 0){
                return msg.data;
            }
            System.out.println("ccode =" + ByteUtility.byteToHex(msg.completionCode));
        }

        throw new IPMIException("Call getMultiNodeStatusCommand failed");
    }

    /**
     * Only a null reply throws. A nonzero completion code returns false, as does any data[0] other
     * than 0x01.
     */
    public boolean isBoardProvision() throws IPMIException{
        IPMIMessage msg = this.getBoardProvisionStatusCommand();
        if(msg == null){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }

        if(msg.completionCode == 0){
            return msg.data[0] == 0x01;
        }

        return false;
    }

    /**
     * A successful reply with 45 data bytes or fewer returns null rather than throwing; otherwise
     * bytes 44 and 45 are copied. A nonzero completion code is posted and then thrown.
     */
    public byte[] getBladePosition() throws IPMIException{
        IPMIMessage msg = this.getBladePositionCommand();
        if(msg == null){
            throw new IPMIException("Call getNodePositionCommand failed");
        }
        if(msg.completionCode == 0){
            byte[] blade = null;
            if(msg.data.length > 45){
                blade = new byte[2];
                System.arraycopy(msg.data, 44, blade, 0, 2);
            }

            return blade;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }

        throw new IPMIException("Call getNodePositionCommand failed");
    }

    /**
     * Uses the same request as getBladePosition and copies bytes 28 to 31 when the reply has more
     * than 32 data bytes. A shorter successful reply returns null.
     */
    public byte[] getCMMIP() throws IPMIException{
        IPMIMessage msg = this.getBladePositionCommand();
        if(msg == null){
            throw new IPMIException("Call getNodePositionCommand failed");
        }
        if(msg.completionCode == 0){
            byte[] ip = null;
            if(msg.data.length > 32){
                ip = new byte[4];
                System.arraycopy(msg.data, 28, ip, 0, 4);
            }

            return ip;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getNodePositionCommand failed");
    }

    /**
     * Returns the reply's data array as is. A nonzero completion code is posted to MessageCenter
     * and then also thrown.
     */
    public byte[] getCMMVersion() throws IPMIException{
        IPMIMessage msg = this.getCMMVersionCommand();
        if(msg == null){
            throw new IPMIException("Call getCMMVersionCommand failed");
        }
        if(msg.completionCode == 0){
            return msg.data;
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getCMMVersionCommand failed");
    }

    /**
     * Returns data[0] of the {0x1a, 0x00} read. Failures throw, either from
     * getWebSessionTimeoutCommand or here.
     */
    public byte getWebSessionTimeout() throws IPMIException{
        IPMIMessage msg = this.getWebSessionTimeoutCommand();
        if(msg == null){
            throw new IPMIException("Call getWebSessionTimeoutCommand failed");
        }
        if(msg.completionCode == 0){
            return msg.data[0];
        }
        else{
            MessageCenter.getInstance().put(this, GlobalDefine.getCompletionCodeString(msg.completionCode));
        }
        throw new IPMIException("Call getWebSessionTimeoutCommand failed");
    }

    /**
     * A null reply throws, while a nonzero completion code returns false because
     * setWebSessionTimeoutCommand lets it through.
     */
    public boolean setWebSessionTimeout(byte to) throws IPMIException{
        IPMIMessage msg = this.setWebSessionTimeoutCommand(to);
        if(msg == null){
            throw new IPMIException("Call getMultiNodeStatusCommand failed");
        }
        return msg.completionCode == 0;
    }
    /**
     * Demonstration entry point. It logs in through IPMIVersion.getSessionController, attaches the
     * resulting interface to an IPMIOEMCommand that was built with null, and prints the board
     * model, the UID and VLAN checks and the network record. A failed getAllNetworkInfo is
     * ignored, and a null interface from startup posts a network error instead.
     */
    public static void main(String args[])
    {
        ISessionController session = null;
        
        IPMIInterfaceConfig ic = new IPMIInterfaceConfig();
        ic.setIp("203.0.113.16");
        ic.setUserName("xxx");
        ic.setPassword("xxx");
        ic.setPrivilege((byte)4);
        
        session = IPMIVersion.getSessionController(ic);
        
        // Built before the session exists, so setIPMIInterface below must run before any command,
        // since each one sends through ipmiInterface.
        IPMIOEMCommand oc = new IPMIOEMCommand(null);

        IPMINetworkInterface ni = session.startup(ic);

        if(ni != null){
            String message;
            message = "RMCP Login successfully";
            MessageCenter.getInstance().put(message);

            oc.setIPMIInterface(ni);
            // getBoardModelByte and getBoardModel each read the product ID, so these two lines
            // send that request twice.
            byte[] modelByte = oc.getBoardModelByte();
            String bm = oc.getBoardModel();
            System.out.println("board model is " + ByteUtility.bytesToHex(modelByte) + "[" + bm + "]");

            boolean isUIDPresent = oc.isUIDPresent();
            System.out.println("is UID present ? " + isUIDPresent);

            boolean vlan_support = oc.isVLANCommandSupported();
            System.out.println("is vlan command support ? " + vlan_support);

            try {
                NetworkInfo info = oc.getAllNetworkInfo();
                System.out.println(info.toString());
            } catch (IPMIException e) {

            }

        }else{
            String message;
            message = "Network error";
            MessageCenter.getInstance().put(message);
        }
    }
    /**
     * Runs a KIRAConfiguration encrypt and decrypt round trip on the ten bytes 0 to 9 and prints
     * both results in hex. The configuration object is given a null interface.
     */
    public static void main_(String args[])
    {
        KIRAConfiguration config = new KIRAConfiguration(null);
        byte []data = new byte[]{0,1,2,3,4,5,6,7,8,9};

        byte[] encdata;
        encdata = config.encrypt(data);

        System.out.println("encdata =" + ByteUtility.bytesToHex(encdata));

        System.out.println("decdata =" + ByteUtility.bytesToHex(config.decrypt(encdata)));
    }

    private void API____________(){}

    //IPMI OEM COMMANDS
    private void CMD____________(){}

}
