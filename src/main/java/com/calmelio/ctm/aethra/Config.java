package com.calmelio.ctm.aethra;

import java.util.logging.Logger;

/**
 * Conference configuration.
 */
public class Config {
	/**
	 * Audio coding.
	 */
	public enum AudioCoding {
		G711A, // 0
		G711U, // 1
		G722, // 2
		G728, // 3
		G7221, // 4
		AUTO; // 5
		
		/**
		 * Scans all constants. An unknown code is logged and returns null, and the setter then
		 * stores that null.
		 */
		public static AudioCoding valueOf(int iValue){
			for (AudioCoding tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(AudioCoding.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );
			
			return null;
		}
		
		public int value(){
			// The code is the ordinal, so declaration order is the wire format: G711A = 0, G722 =
			// 2, AUTO = 5. New constants can only go at the end.
			return this.ordinal();
		}
	}
	
	/**
	 * Duo video coding.
	 */
	public enum DuoVideoCoding {
		/**
		 * Codes are explicit, so reordering the constants does not change them. NONE is 0, and the
		 * others run from 128 in steps of 16 (128, 144, 160, 176).
		 */
		NONE(0),			// 0
		H261_QCIF(128),		// 128
		H261_CIF(144),		// 144
		H263(160),			// 160
		H264(176);			// 176
		
		private int m_iValue;
		
		private DuoVideoCoding(int iValue){
			m_iValue = iValue;
		}
		
		/**
		 * A value between the listed codes, such as 130, matches nothing. It is logged and returns
		 * null.
		 */
		public static DuoVideoCoding valueOf(int iValue){
			for (DuoVideoCoding tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(DuoVideoCoding.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );
			
			return null;
		}
		
		public int value(){
			return m_iValue;
		}
	}
	
	/**
	 * MCU types as enumerated by Aethra.
	 */
	public enum MCUType {
		MCU_ISDN, // 0
		MCU_IP, // 1
		/**
		 * Without an explicit code, MCU_MIXED takes code 2 from its position.
		 */
		MCU_MIXED;
		
		public static MCUType valueOf(int iValue){
			for (MCUType tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(MCUType.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );
			
			return null;
		}
		
		public int value(){
			return this.ordinal();
		}
	}
	
	/**
	 * Call mode.
	 */
	public enum Mode {
		/**
		 * Two code ranges. The BK modes use 1 to 6. The K rates start at 129 and have gaps: 384K
		 * is 134, 512K is 136, 768K is 140 and 1152K is 146. Every code is stated explicitly and
		 * is unrelated to the ordinal.
		 */
		_1BK(1), // 1
		_2BK(2),
		_3BK(3),
		_4BK(4),
		_5BK(5),
		_6BK(6),
		_64K(129), // 129
		_128K(130),
		_192K(131),
		_256K(132),
		_320K(133),
		_384K(134),
		_512K(136),
		_768K(140),
		_1152K(146); // 146
		
		private int m_iValue;
		
		private Mode(int iValue){
			m_iValue = iValue;
		}
		
		public static Mode valueOf(int iValue){
			for (Mode tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(Mode.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );
			
			return null;
		}
		
		public int value(){
			return m_iValue;
		}
	}
	
	/**
	 * Video coding.
	 */
	public enum VideoCoding {
		H261_QCIF, // 0
		H261_CIF, // 1
		H263, // 2
		/**
		 * AUTO is 3 and H264 is 4 by position. Keep H264 after AUTO, or both codes shift.
		 */
		AUTO, // 3
		H264; // 4
		
		public static VideoCoding valueOf(int iValue){
			for (VideoCoding tmp : values())
				if (tmp.value() == iValue)
					return tmp;
			
			Logger.getLogger(VideoCoding.class.getPackage().getName()).warning("No enum constant for given value: " + iValue );
			
			return null;
		}
		
		public int value(){
			return this.ordinal();
		}
	}
	
	/**
	 * Enum fields stay null until set. writeConfigProperties omits every null one except MCUType,
	 * which it always dereferences.
	 */
	private AudioCoding m_AudioCodec;
	private VideoCoding m_VideoCodec;
	private DuoVideoCoding m_DuoVideoCodec;
	private MCUType m_MCUType;
	private Mode m_Mode;
	/**
	 * Boxed Booleans let null mean "not set", and writeConfigProperties then omits the element.
	 * The setters take a primitive boolean, so once a field is set it cannot be reset to null.
	 */
	private Boolean m_bCascadingRole;
	private Boolean m_bComModeCoding;
	private Boolean m_bComModeRate;
	private Boolean m_bContinuousPresenceTx;
	private Boolean m_bDataM;
	private Boolean m_bEncryption;
	private Boolean m_bH243Enabled;
	private Boolean m_bRestricted;
	
	/**
	 * @param audioCodec the audio codec to set.
	 */
	public void setAudioCoding(AudioCoding audioCodec) {
		m_AudioCodec = audioCodec;
	}
	/**
	 * @return The audio coding currently set.
	 */
	public AudioCoding getAudioCoding() {
		return m_AudioCodec;
	}
	/**
	 * @param videoCodec the video codec to set.
	 */
	public void setVideoCoding(VideoCoding videoCodec) {
		m_VideoCodec = videoCodec;
	}
	/**
	 * @return The video coding currently set.
	 */
	public VideoCoding getVideoCoding() {
		return m_VideoCodec;
	}
	/**
	 * @param videoCodec the duo video codec to set.
	 */
	public void setDuoVideoCoding(DuoVideoCoding videoCodec) {
		m_DuoVideoCodec = videoCodec;
	}
	/**
	 * @return The duo video coding currently set.
	 */
	public DuoVideoCoding getDuoVideoCoding() {
		return m_DuoVideoCodec;
	}
	/**
	 * @param mcuType the MCU type to set.
	 */
	public void setMCUType(MCUType mcuType) {
		m_MCUType = mcuType;
	}
	/**
	 * @return The MCU type currently set.
	 */
	public MCUType getMCUType() {
		return m_MCUType;
	}
	/**
	 * @param mode the mode to set.
	 */
	public void setMode(Mode mode) {
		m_Mode = mode;
	}
	/**
	 * @return The mode currently set.
	 */
	public Mode getMode() {
		return m_Mode;
	}
	/**
	 * @param bValue cascading role of the endpoint: 0 = slave, 1 = master.
	 */
	public void setCascadingRole(boolean bValue) {
		m_bCascadingRole = bValue;
	}
	/**
	 * @return 0 = slave, 1 = master.
	 */
	public Boolean getCascadingRole() {
		return m_bCascadingRole;
	}
	/**
	 * @param bValue communication method 0 = telephone, 1 = ISDN.
	 */
	public void setComModeCoding(boolean bValue) {
		m_bComModeCoding = bValue;
	}
	/**
	 * @return 0 = telephone, 1 = ISDN.
	 */
	public Boolean getComModeCoding() {
		return m_bComModeCoding;
	}
	/**
	 * @param bValue audio rate: 0 = 56k, 1 = 64k.
	 */
	public void setComModeRate(boolean bValue) {
		m_bComModeRate = bValue;
	}
	/**
	 * @return 0 = 56k, 1 = 64k.
	 */
	public Boolean getComModeRate() {
		return m_bComModeRate;
	}
	/**
	 * @param bValue continuous presence transmit.
	 */
	public void setContinuousPresenceTx(boolean bValue) {
		m_bContinuousPresenceTx = bValue;
	}
	/**
	 * @return Continuous presence transmit.
	 */
	public Boolean getContinuousPresenceTx() {
		return m_bContinuousPresenceTx;
	}
	/**
	 * @param bValue data teleconferencing as m-data or main service.
	 */
	public void setDataM(boolean bValue) {
		m_bDataM = bValue;
	}
	/**
	 * @return TRUE to have data teleconferencing as main service. FALSE to have it as m-data.
	 */
	public Boolean getDataM() {
		return m_bDataM;
	}
	/**
	 * @param bValue transmitting ISDN encryption.
	 */
	public void setEncryption(boolean bValue) {
		m_bEncryption = bValue;
	}
	/**
	 * @return TRUE if ISDN encryption is transmitted.
	 */
	public Boolean getEncryption() {
		return m_bEncryption;
	}
	/**
	 * @param bValue use H243.
	 */
	public void setH243Enabled(boolean bValue) {
		m_bH243Enabled = bValue;
	}
	/**
	 * @return TRUE if H243 is enabled.
	 */
	public Boolean getH243Enabled() {
		return m_bH243Enabled;
	}
	/**
	 * @param bValue restricted network.
	 */
	public void setRestricted(boolean bValue) {
		m_bRestricted = bValue;
	}
	/**
	 * @return 0 = Unrestricted, 1 = Restricted.
	 */
	public Boolean getRestricted() {
		return m_bRestricted;
	}
}
