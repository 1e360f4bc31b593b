/*
 * Carries the raw bike model name from a preliminary container to listeners, with a translated
 * form computed on each request.
 */
package com.valsato.beds.service.flashcontainer.download;

import com.valsato.beds.service.flashcontainer.utils.BikeModelTranslationHelper;

public class PreliminaryContainerEvent {
    String modelName;

    public PreliminaryContainerEvent(String modelName) {
        this.modelName = modelName;
    }

    public String getRawBikeModel() {
        return modelName;
    }

    public String getTranslatedBikeModel() {
        return BikeModelTranslationHelper.createTranslatedBikeModel(modelName);
    }

}
