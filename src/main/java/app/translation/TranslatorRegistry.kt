/*
 * Wraps a list of Translator instances and exposes them through a public read-only property.
 */
package app.translation

import translator.Translator

class TranslatorRegistry(val translators: List<Translator>)
