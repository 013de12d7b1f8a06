/*
 * Generates the packaging files for a Python state machine package: a distutils setup script,
 * MANIFEST.in, LICENSE.txt and README.rst, all placed directly under the entry's base package
 * path. generatePythonPackagingSetup is the only public method and calls one private template
 * method per file. The setup script opens README.rst and LICENSE.txt when it runs, so the file
 * names written here and the names opened in that script must stay in step. Names and metadata
 * come from the injected Naming and GenmodelEntries helpers, and isTimed from SExecExtensions.
 */
package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.python.GenmodelEntries;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class PyPSetup {
  @Inject
  @Extension
  private GenmodelEntries _genmodelEntries;
  
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private SExecExtensions _sExecExtensions;
  
  /**
   * Each file goes through two-argument generateFile, so it lands in the default output
   * configuration of the file system access, not one chosen from the entry as PackageInit can.
   */
  public void generatePythonPackagingSetup(final ExecutionFlow flow, final GeneratorEntry entry, final IFileSystemAccess fsa) {
    String _basePackagePath = this._genmodelEntries.getBasePackagePath(entry);
    String _plus = (_basePackagePath + "/");
    String _py = this._naming.py("setup");
    String _plus_1 = (_plus + _py);
    fsa.generateFile(_plus_1, this.contentSetupFile(flow, entry));
    String _basePackagePath_1 = this._genmodelEntries.getBasePackagePath(entry);
    String _plus_2 = (_basePackagePath_1 + "/");
    String _plus_3 = (_plus_2 + "MANIFEST.in");
    fsa.generateFile(_plus_3, this.contentManifest());
    String _basePackagePath_2 = this._genmodelEntries.getBasePackagePath(entry);
    String _plus_4 = (_basePackagePath_2 + "/");
    String _plus_5 = (_plus_4 + "LICENSE.txt");
    fsa.generateFile(_plus_5, this.contentLicense(entry));
    String _basePackagePath_3 = this._genmodelEntries.getBasePackagePath(entry);
    String _plus_6 = (_basePackagePath_3 + "/");
    String _plus_7 = (_plus_6 + "README.rst");
    fsa.generateFile(_plus_7, this.contentReadMe(flow));
  }
  
  /**
   * Values are appended with a tab as indent argument, so any multi-line value continues with a
   * tab on each following line and stays inside the setup( call.
   */
  private CharSequence contentSetupFile(final ExecutionFlow flow, final GeneratorEntry entry) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("from distutils.core import setup");
    _builder.newLine();
    _builder.newLine();
    // README and license text are read into readme and license and passed below as
    // long_description and license.
    _builder.append("with open(\'README.rst\') as f:");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("readme = f.read()");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("with open(\'LICENSE.txt\') as f:");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("license = f.read()");
    _builder.newLine();
    _builder.newLine();
    _builder.append("setup(");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("name = \'");
    // name keeps the state machine name's case while packages below uses it lowercased, e.g.
    // TrafficLight gives name TrafficLight and package trafficlight.
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName, "\t");
    _builder.append("\',");
    // newLineIfNotEmpty ends the line only if it holds more than whitespace, per
    // StringConcatenation.
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("version = \'");
    String _pyPackageVersion = this._genmodelEntries.getPyPackageVersion(entry);
    _builder.append(_pyPackageVersion, "\t");
    _builder.append("\',");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("author = \'");
    String _pyPackageAuthor = this._genmodelEntries.getPyPackageAuthor(entry);
    _builder.append(_pyPackageAuthor, "\t");
    _builder.append("\',");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("packages = [\'");
    String _lowerCase = this._naming.statemachineName(flow).toLowerCase();
    _builder.append(_lowerCase, "\t");
    _builder.append("\',],");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    // These entries, like install_requires below, are written as Python comments, so setup()
    // receives no scripts, url or dependencies.
    _builder.append("#scripts = [],");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#url = ");
    String _pyPackageURL = this._genmodelEntries.getPyPackageURL(entry);
    _builder.append(_pyPackageURL, "\t");
    String _statemachineName_1 = this._naming.statemachineName(flow);
    _builder.append(_statemachineName_1, "\t");
    _builder.append("\',");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("license = license,");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("description=\'");
    String _pyPackageDescription = this._genmodelEntries.getPyPackageDescription(entry);
    _builder.append(_pyPackageDescription, "\t");
    _builder.append("\',");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("long_description = readme,");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#install_requires = [");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#\t\"django >= 1.1.1\",");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#\t\"caldav == 0.1.4\",");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#],");
    _builder.newLine();
    _builder.append(")");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Include every top-level .txt file, LICENSE.txt among them, plus .txt files under docs, in a
   * source distribution.
   */
  private CharSequence contentManifest() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("include *.txt");
    _builder.newLine();
    _builder.append("recursive-include docs *.txt");
    _builder.newLine();
    return _builder;
  }
  
  private CharSequence contentLicense(final GeneratorEntry entry) {
    StringConcatenation _builder = new StringConcatenation();
    String _pyPackageLicense = this._genmodelEntries.getPyPackageLicense(entry);
    _builder.append(_pyPackageLicense);
    // With an empty license value the line holds nothing, so no newline is written and LICENSE.txt
    // ends up empty.
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Builds reStructuredText with the state machine name as title between rows of equals signs,
   * then a tab-indented usage sample, then fixed sample text.
   */
  private CharSequence contentReadMe(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("========");
    _builder.newLine();
    String _statemachineName = this._naming.statemachineName(flow);
    _builder.append(_statemachineName);
    _builder.newLineIfNotEmpty();
    _builder.append("========");
    _builder.newLine();
    _builder.newLine();
    _builder.append("Short description of your project / statemachine.");
    _builder.newLine();
    _builder.newLine();
    _builder.append("Short description of usage:");
    _builder.newLine();
    _builder.newLine();
    _builder.append("\t");
    _builder.append("#!/usr/bin/env python");
    _builder.newLine();
    _builder.append("\t");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("import ");
    // Uses the lowercased name, matching the package listed in the setup script, e.g. import
    // trafficlight.
    String _lowerCase = this._naming.statemachineName(flow).toLowerCase();
    _builder.append(_lowerCase, "\t");
    _builder.newLineIfNotEmpty();
    {
      // Only flows reported as timed get the extra timer import line in the sample; other flows
      // get just the module import.
      boolean _isTimed = this._sExecExtensions.isTimed(flow);
      if (_isTimed) {
        _builder.append("\t");
        _builder.append("from ");
        String _lowerCase_1 = this._naming.statemachineName(flow).toLowerCase();
        _builder.append(_lowerCase_1, "\t");
        _builder.append(".timer import sct.timer ");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.newLine();
    _builder.append("Paragraphs are separated by blank lines. *Italic*, **bold**, and");
    _builder.newLine();
    _builder.append("``monospace`` look like this.");
    _builder.newLine();
    _builder.newLine();
    _builder.append("A Section");
    _builder.newLine();
    _builder.append("=========");
    _builder.newLine();
    _builder.newLine();
    _builder.append("List look like this:");
    _builder.newLine();
    _builder.newLine();
    _builder.append("* First");
    _builder.newLine();
    _builder.newLine();
    _builder.append("* Second. Can be multiple lines");
    _builder.newLine();
    _builder.append("  ");
    _builder.append("but must be indented properly.");
    _builder.newLine();
    _builder.append("  ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("A Sub-Section");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("-------------");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("Numbered lists look like you\'d expect:");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("1. first");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("2. second");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("URLs are http://like.this and links can be");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("written `like this <http:// www.example.com/foo/bar>`_.");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("Contributers");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("============");
    _builder.newLine();
    _builder.append(" ");
    _builder.newLine();
    _builder.append(" ");
    _builder.append("name someone.");
    _builder.newLine();
    return _builder;
  }
}
