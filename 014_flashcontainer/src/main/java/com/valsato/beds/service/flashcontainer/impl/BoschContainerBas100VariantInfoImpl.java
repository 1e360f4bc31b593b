package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerBas100VariantInfo;
import com.valsato.beds.service.flashcontainer.bas100.generated.BasParameterReplyType;
import com.valsato.beds.service.flashcontainer.bas100.generated.BasVariantInfoType;
import com.valsato.beds.service.flashcontainer.bas100.generated.NameType;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.framework.util.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds at most one variant info at a time. When none is set, lookups fall back to false, -1, "",
 * a default Version, null or an empty list.
 */
public class BoschContainerBas100VariantInfoImpl implements BoschContainerBas100VariantInfo {
	private static final Logger LOGGER = LoggerFactory.getLogger(BoschContainerBas100VariantInfoImpl.class);

	/**
	 * Information about BAS100 type including BAS100 infos - xml generated
	 */
	protected BasVariantInfoType basVariantInfo = null;

	/**
	 * Variable for selected index
	 */
	protected String selectedbasVarInfoIndex = "-";

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100IdAvailable(String)
	 */
	@Override
	public boolean isBas100IdAvailable(final String requestedParId) {
		// "Available" only means info is set. An empty reply list still passes this check, and
		// anyMatch then yields false.
		if (isBas100DataForParIdAvailable()) {
			return basVariantInfo.getBasParameterReply().stream()
					.anyMatch(f -> StringUtils.equals(requestedParId, f.getParId()));
		}
		return false;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#setBasVariantInfoType(BasVariantInfoType)
	 */
	@Override
	public void setBasVariantInfoType(final BasVariantInfoType basVarInfo) {
		basVariantInfo = basVarInfo;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100IdAvailable(int)
	 */
	@Override
	public boolean isBas100IdAvailable(final int requestedParId) {
		if (isBas100DataForParIdAvailable()) {
			// Each ParId is parsed until a match is found. A null or non-numeric ParId reached
			// before the match throws NumberFormatException to the caller.
			return basVariantInfo.getBasParameterReply().stream()
					.anyMatch(f -> requestedParId == Integer.parseInt(f.getParId()));
		}
		return false;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getMaxWheelSizeForId(String)
	 */
	@Override
	public int getMaxWheelSizeForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);
		// -1 stands for an unknown ParId or no loaded info.
		return basParam != null ? basParam.getMaxWheelSize() : -1;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getMinWheelSizeForId(String)
	 */
	@Override
	public int getMinWheelSizeForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);
		return basParam != null ? basParam.getMinWheelSize() : -1;
	}

	/**
	 * Get the first entry of BasParameterReplyType of requested ParID
	 *
	 * @param requestedId parameter ID
	 * @return BasParameterReplyType
	 */
	@Override
	public BasParameterReplyType getBasParameterReplyTypeForId(final String requestedId) {
		// Same lookup as the list variant: only the first matching entry is returned.
		return getBasParameterReplyTypeForIdList(requestedId);
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getVersionForId(String)
	 */
	@Override
	public Version getVersionForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);
		if (basParam != null) {
			try {
				// Parse failures are logged and fall through to the default version below.
				return Version.parse(basParam.getParVersion());
			} catch (IOException | NumberFormatException ex) {
				LOGGER.error("Error parsing Version from BasParameterReplyType with id " + requestedId, ex);
			}
		}
		// if the version information is not available or if there happened an error - return
		// a default version
		return new Version();
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getVariantForId(String)
	 */
	@Override
	public String getVariantForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);
		return basParam != null ? basParam.getParVariant() : "";
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getStandardNameForId(String)
	 */
	@Override
	public String getStandardNameForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);
		return basParam != null ? basParam.getName() : "";
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getI18nNameForId(String)
	 */
	@Override
	public String getI18nNameForId(final String requestedId) {
		final BasParameterReplyType basParam = getBasParameterReplyTypeForIdList(requestedId);

		if (basParam != null) {
			// Only the first parameter description is used. If it has no names, the plain name is
			// returned.
			if (CollectionUtils.isNotEmpty(basParam.getParameterDescription()) && CollectionUtils
					.isNotEmpty(basParam.getParameterDescription().get(0).getName())) {
				List<NameType> nameType = getNameTypesOfLanguage(I18NUtil.getLocale(), basParam);

				// nameType is empty if there is no entry for the current language.
				if (nameType.isEmpty()) {
					// Fallback order is the current GUI locale, then English, then the plain name.
					nameType = getNameTypesOfLanguage(Locale.ENGLISH, basParam);
				}

				// just return the first one
				if (CollectionUtils.isNotEmpty(nameType)) {
					return nameType.get(0).getValue();
				}
				return basParam.getName();
			}
			return basParam.getName();
		}

		return "";
	}

	/**
	 * @see BoschContainerBas100VariantInfo#getBasParameterReplyTypeForIdList(String)
	 */
	@Override
	public BasParameterReplyType getBasParameterReplyTypeForIdList(final String requestedId) {
		if (basVariantInfo != null) {
			final List<BasParameterReplyType> list = basVariantInfo.getBasParameterReply().stream()
					.filter(f -> StringUtils.equals(requestedId, f.getParId())).limit(1).collect(Collectors.toList());
			return list != null && !list.isEmpty() ? list.get(0) : null;
		}
		return null;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#isBas100DataForParIdAvailable()
	 */
	@Override
	public boolean isBas100DataForParIdAvailable() {
		return basVariantInfo != null;
	}

	/**
	 * @see BoschContainerBas100VariantInfo#clearPreviousBasVariantInfo()
	 */
	@Override
	public void clearPreviousBasVariantInfo() {
		basVariantInfo = null;
	}

	/**
	 * Get all available parameter replies (as a list) from the current container
	 *
	 * @return List of BasParameterReplyType available in the current container. If there are no
	 *         entry -> empty list will be returned
	 */
	@Override
	public List<BasParameterReplyType> getAllBasParameterReplies() {
		if (basVariantInfo != null) {
			final List<BasParameterReplyType> list =
					basVariantInfo.getBasParameterReply().stream().collect(Collectors.toList());
			return list != null && !list.isEmpty() ? list : new ArrayList<BasParameterReplyType>();
		}
		return new ArrayList<BasParameterReplyType>();
	}

	/**
	 * Iterates through the name type list and collects the values of a selected language
	 *
	 * @param locale      the selected language to filter
	 * @param basParam    read bas100 forParId
	 * @return list of the name of given locale
	 */
	private List<NameType> getNameTypesOfLanguage(final Locale locale, final BasParameterReplyType basParam) {
		final Predicate<NameType> nameTypeGuiLanguageFilter =
				nameType -> I18NUtil.isLanguageCodeEqualLocale(nameType.getLanguage(), locale);

		// Precondition: the description list is non-empty and its first entry has a name list.
		// getI18nNameForId checks this before calling.
		return basParam.getParameterDescription().get(0).getName().stream().filter(nameTypeGuiLanguageFilter)
				.collect(Collectors.toList());
	}
}
