package x1;

import java.io.Serializable;

/**
 * A factory service line of the SIP call screen: the factory's code, its number, and its area,
 * factory and service window names in Chinese (simplified and traditional), English and Japanese.
 */
public class FactoryServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String factoryCode;
	public String tel;
	public String areaCn;
	public String areaTw;
	public String areaEn;
	public String areaJa;
	public String factoryCn;
	public String factoryTw;
	public String factoryEn;
	public String factoryJa;
	public String windowCn;
	public String windowTw;
	public String windowEn;
	public String windowJa;

	public String getFactoryCode() {
		return factoryCode;
	}

	public void setFactoryCode(String factoryCode) {
		this.factoryCode = factoryCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAreaCn() {
		return areaCn;
	}

	public void setAreaCn(String areaCn) {
		this.areaCn = areaCn;
	}

	public String getAreaTw() {
		return areaTw;
	}

	public void setAreaTw(String areaTw) {
		this.areaTw = areaTw;
	}

	public String getAreaEn() {
		return areaEn;
	}

	public void setAreaEn(String areaEn) {
		this.areaEn = areaEn;
	}

	public String getAreaJa() {
		return areaJa;
	}

	public void setAreaJa(String areaJa) {
		this.areaJa = areaJa;
	}

	public String getFactoryCn() {
		return factoryCn;
	}

	public void setFactoryCn(String factoryCn) {
		this.factoryCn = factoryCn;
	}

	public String getFactoryTw() {
		return factoryTw;
	}

	public void setFactoryTw(String factoryTw) {
		this.factoryTw = factoryTw;
	}

	public String getFactoryEn() {
		return factoryEn;
	}

	public void setFactoryEn(String factoryEn) {
		this.factoryEn = factoryEn;
	}

	public String getFactoryJa() {
		return factoryJa;
	}

	public void setFactoryJa(String factoryJa) {
		this.factoryJa = factoryJa;
	}

	public String getWindowCn() {
		return windowCn;
	}

	public void setWindowCn(String windowCn) {
		this.windowCn = windowCn;
	}

	public String getWindowTw() {
		return windowTw;
	}

	public void setWindowTw(String windowTw) {
		this.windowTw = windowTw;
	}

	public String getWindowEn() {
		return windowEn;
	}

	public void setWindowEn(String windowEn) {
		this.windowEn = windowEn;
	}

	public String getWindowJa() {
		return windowJa;
	}

	public void setWindowJa(String windowJa) {
		this.windowJa = windowJa;
	}
}
