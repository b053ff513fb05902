package translator;

/** A translator held by app.translation.TranslatorRegistry. */
public interface Translator {
}
