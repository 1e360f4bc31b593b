/*
 * Answers every BAS100 variant-info query by forwarding it to a delegate held in one field, which
 * a subclass installs through setBas100Impl. Until that call the field is null, so any interface
 * method invoked earlier throws NullPointerException. Two package-level helpers, used by
 * subclasses, add BUI software versions to a caller-supplied map keyed by component name, skipping
 * blank version strings.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.flashcontainer.bas100.generated.BasParameterReplyType;
import com.valsato.beds.service.flashcontainer.bas100.generated.BasVariantInfoType;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractBoschContainer implements BoschContainerBas100VariantInfo {
	/**
	 * Sets the information about BAS100 type
	 *
	 * @param basVarInfo BasVariantInfoType
	 */
	@Override
	public void setBasVariantInfoType(final BasVariantInfoType basVarInfo) {
		// The variant info is stored only in the delegate, so whatever else shares that delegate
		// sees the same data.
		bas100Impl.setBasVariantInfoType(basVarInfo);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#clearPreviousBasVariantInfo()
	 */
	@Override
	public void clearPreviousBasVariantInfo() {
		bas100Impl.clearPreviousBasVariantInfo();
	}

	/**
	 * Null until setBas100Impl runs; every override below dereferences it without a check.
	 */
	private BoschContainerBas100VariantInfo bas100Impl;

	/**
	 * Set the used BAS100 implementation
	 *
	 * @param bas100Impl BoschContainerBas100VariantInfo
	 */
	protected final void setBas100Impl(final BoschContainerBas100VariantInfo bas100Impl) {
		// Final so subclasses cannot bypass the single point where the delegate is installed;
		// passing null here makes later queries fail.
		this.bas100Impl = bas100Impl;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100DataForParIdAvailable()
	 */
	@Override
	public boolean isBas100DataForParIdAvailable() {
		// Availability means only that the delegate holds variant info, not that any particular
		// parameter ID is present.
		return bas100Impl.isBas100DataForParIdAvailable();
	}

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100IdAvailable(String)
	 */
	@Override
	public boolean isBas100IdAvailable(final String requestedParId) {
		return bas100Impl.isBas100IdAvailable(requestedParId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100IdAvailable(int)
	 */
	@Override
	public boolean isBas100IdAvailable(final int requestedParId) {
		return bas100Impl.isBas100IdAvailable(requestedParId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getMaxWheelSizeForId(String)
	 */
	@Override
	public int getMaxWheelSizeForId(final String requestedId) {
		return bas100Impl.getMaxWheelSizeForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getMinWheelSizeForId(String)
	 */
	@Override
	public int getMinWheelSizeForId(final String requestedId) {
		return bas100Impl.getMinWheelSizeForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getVersionForId(String)
	 */
	@Override
	public Version getVersionForId(final String requestedId) {
		return bas100Impl.getVersionForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getVariantForId(String)
	 */
	@Override
	public String getVariantForId(final String requestedId) {
		return bas100Impl.getVariantForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getStandardNameForId(String)
	 */
	@Override
	public String getStandardNameForId(final String requestedId) {
		return bas100Impl.getStandardNameForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getI18nNameForId(String)
	 */
	@Override
	public String getI18nNameForId(final String requestedId) {
		return bas100Impl.getI18nNameForId(requestedId);
	}

	/**
	 * Get the first entry of BasParameterReplyType of requested ParID
	 *
	 * @param requestedId parameter ID
	 * @return BasParameterReplyType
	 */
	@Override
	public BasParameterReplyType getBasParameterReplyTypeForId(final String requestedId) {
		// Behaves exactly as the list variant below, since all matching logic lives in the
		// delegate.
		return bas100Impl.getBasParameterReplyTypeForId(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getBasParameterReplyTypeForIdList(String)
	 */
	@Override
	public BasParameterReplyType getBasParameterReplyTypeForIdList(final String requestedId) {
		return bas100Impl.getBasParameterReplyTypeForIdList(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getAllBasParameterReplies()
	 */
	@Override
	public List<BasParameterReplyType> getAllBasParameterReplies() {
		return bas100Impl.getAllBasParameterReplies();
	}

	// Adds the first available BUI 25x version and the first available BUI 21x version to the map
	final void addBuiVersionsMap(final String swVersionBui250, final Map<String, String> map,
			final String swVersionBui251, final String swVersionBui255, final String swVersionBui210,
			final String swVersionBui215) {
		// Only one 25x entry is added, with 250 taking precedence over 251 and 251 over 255. For
		// example, with 250 blank and 251 set to "1.2", the map gains only the COMP_BUI251 entry,
		// even if 255 is also set.
		if (StringUtils.isNotBlank(swVersionBui250)) {
			map.put(ComponentType.COMP_BUI250.toString(), swVersionBui250);
		} else if (StringUtils.isNotBlank(swVersionBui251)) {
			map.put(ComponentType.COMP_BUI251.toString(), swVersionBui251);
		} else if (StringUtils.isNotBlank(swVersionBui255)) {
			map.put(ComponentType.COMP_BUI255.toString(), swVersionBui255);
		}

		// Chosen independently of the 25x chain, so the map can gain one 25x and one 21x entry
		// together; 210 wins over 215 when both are non-blank.
		if (StringUtils.isNotBlank(swVersionBui210)) {
			map.put(ComponentType.COMP_BUI210.toString(), swVersionBui210);
		} else if (StringUtils.isNotBlank(swVersionBui215)) {
			map.put(ComponentType.COMP_BUI215.toString(), swVersionBui215);
		}
	}

	// Adds every available BUI 27x backend and frontend version to the map
	final void addBuiVersions27x(final String swVersionBui270Back, final Map<String, String> map,
			final String swVersionBui270Front, final String swVersionBui275Back, final String swVersionBui275Front) {
		// Unlike the 25x and 21x helper, all four checks are independent, so up to four entries
		// may be added. Keys are literal strings rather than ComponentType names, and put replaces
		// any value already stored under the same key.
		if (StringUtils.isNotBlank(swVersionBui270Back)) {
			map.put("COMP_BUI270_BACKEND", swVersionBui270Back);
		}
		if (StringUtils.isNotBlank(swVersionBui270Front)) {
			map.put("COMP_BUI270_FRONTEND", swVersionBui270Front);
		}
		if (StringUtils.isNotBlank(swVersionBui275Back)) {
			map.put("COMP_BUI275_BACKEND", swVersionBui275Back);
		}
		if (StringUtils.isNotBlank(swVersionBui275Front)) {
			map.put("COMP_BUI275_FRONTEND", swVersionBui275Front);
		}
	}
}
