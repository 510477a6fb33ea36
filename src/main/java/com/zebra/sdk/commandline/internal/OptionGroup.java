/*
 * A set of mutually exclusive options, checked against parsed arguments.
 */
package com.zebra.sdk.commandline.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of which at most one may be given.
 */
public class OptionGroup {

    private final List<Option> options = new ArrayList<>();

    /**
     * Appends to the existing options, so repeated calls add to one group.
     */
    public OptionGroup createGroup(Option... groupOptions) {
        for (Option option : groupOptions) {
            options.add(option);
        }
        return this;
    }

    public boolean isValid(ParsedArguments parsedArgs) {
        // True when zero or one of the group's options is present.
        return options.stream().filter(parsedArgs::containsOption).count() <= 1;
    }

    public String getErrorMessage() {
        StringBuilder message = new StringBuilder("Only one of these options may be given:");
        for (Option option : options) {
            // Lists the long names only.
            message.append(" --").append(option.getLongName());
        }
        return message.toString();
    }
}
