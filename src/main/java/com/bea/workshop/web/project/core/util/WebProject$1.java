package com.bea.workshop.web.project.core.util;

/**
 * Declares no members, so it carries no state or behaviour.
 */
class WebProject$1 {
}
