/*
 * Extends state machine header generation: after the superclass includes, it emits one #include
 * line per external header file of the flow. All package imports of the flow's source resource are
 * indexed by a key with the path separators removed, and each header file is looked up under the
 * same key. The import kind found decides the form: include-path imports give an angle-bracket
 * include of the import name, and other imports give a quoted include with a path relative to the
 * generated header. A header file with no matching import reaches createImport as null, which
 * throws IllegalArgumentException.
 */
package com.syvilia.sct.domain.c.runtime.generator;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.resource.IncludePathImport;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.Naming;
import com.syvilia.sct.generator.c.StatemachineHeader;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;

@SuppressWarnings("all")
public class CStateMachineHeader extends StatemachineHeader {
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private ExternalIncludes _externalIncludes;
  
  /**
   * Supplies the set of package imports visible from a resource, which forms the lookup table for
   * header files.
   */
  @Inject
  private IPackageImport2URIMapper includeMapper;
  
  @Override
  public CharSequence includes(final ExecutionFlow it, @Extension final IGenArtifactConfigurations artifactConfigs) {
    StringConcatenation _builder = new StringConcatenation();
    CharSequence _includes = super.includes(it, artifactConfigs);
    _builder.append(_includes, "");
    _builder.newLineIfNotEmpty();
    {
      EObject _sourceElement = it.getSourceElement();
      Resource _eResource = _sourceElement.eResource();
      // Imports are read from the resource of the flow's source element, so that element must
      // belong to a resource.
      Set<PackageImport> _allImports = this.includeMapper.getAllImports(_eResource);
      final Function1<PackageImport, String> _function = new Function1<PackageImport, String>() {
        public String apply(final PackageImport it) {
          return CStateMachineHeader.this.asKey(it);
        }
      };
      // Keys come from asKey(PackageImport), so they are absolute file paths with the separators
      // stripped, matching the form produced by asKey(String) for header files.
      Map<String, PackageImport> availableImports = IterableExtensions.<PackageImport, String>toMap(_allImports, _function);
      _builder.newLineIfNotEmpty();
      {
        Set<String> _includeFiles = this._externalIncludes.includeFiles(it);
        // Each header file is normalized the same way before the lookup; a header with no matching
        // key yields null here.
        for(final String headerFile : _includeFiles) {
          String _asKey = this.asKey(headerFile);
          PackageImport _get = availableImports.get(_asKey);
          CharSequence _createImport = this.createImport(_get, headerFile, artifactConfigs, it);
          _builder.append(_createImport, "");
          _builder.newLineIfNotEmpty();
        }
      }
    }
    return _builder;
  }
  
  /**
   * Builds a quoted include: the header file path is made relative to the generated header named
   * after the flow's module, then converted by Path.toOSString to the separators of the running
   * platform. The include argument is used only to pick this overload.
   */
  protected CharSequence _createImport(final PackageImport include, final String headerFile, @Extension final IGenArtifactConfigurations artifactConfigs, final ExecutionFlow flow) {
    CharSequence result = null;
    String _module = this._naming.module(flow);
    String header = this._naming.h(_module);
    final String relativeTo = artifactConfigs.relativeTo(headerFile, header);
    Path _path = new Path(relativeTo);
    final Path sct2Sc = _path;
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("#include \"");
    String _oSString = sct2Sc.toOSString();
    _builder.append(_oSString, "");
    _builder.append("\"");
    _builder.newLineIfNotEmpty();
    result = _builder;
    return result;
  }
  
  /**
   * Angle-bracket include of the import's own name; the header file path and artifact
   * configurations are not used.
   */
  protected CharSequence _createImport(final IncludePathImport include, final String headerFile, @Extension final IGenArtifactConfigurations artifactConfigs, final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("#include <");
    String _name = include.getName();
    _builder.append(_name, "");
    _builder.append(">");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Derives a comparable key from the import URI. A platform URI is resolved to the absolute
   * file-system location of the workspace file, and a file URI gives its file path. Any other
   * scheme throws. The result is then stripped of separators by asKey(String).
   */
  public String asKey(final PackageImport value) {
    String stringURI = "NO_KEY";
    URI _uri = value.getUri();
    boolean _isPlatform = _uri.isPlatform();
    if (_isPlatform) {
      IWorkspace _workspace = ResourcesPlugin.getWorkspace();
      IWorkspaceRoot _root = _workspace.getRoot();
      URI _uri_1 = value.getUri();
      // The true argument decodes escaped characters, so the workspace lookup sees the plain path.
      String _platformString = _uri_1.toPlatformString(true);
      Path _path = new Path(_platformString);
      IFile _file = _root.getFile(_path);
      IPath _location = _file.getLocation();
      String _string = _location.toString();
      stringURI = _string;
    } else {
      URI _uri_2 = value.getUri();
      boolean _isFile = _uri_2.isFile();
      boolean _not = (!_isFile);
      if (_not) {
        URI _uri_3 = value.getUri();
        String _string_1 = _uri_3.toString();
        String _plus = ("Expecting a file OR platform uri but was : " + _string_1);
        throw new IllegalArgumentException(_plus);
      }
      URI _uri_4 = value.getUri();
      String _fileString = _uri_4.toFileString();
      stringURI = _fileString;
    }
    String _asKey = this.asKey(stringURI);
    return _asKey;
  }
  
  // strips all path separators so that paths can be compared independent of separator style
  public String asKey(final String value) {
    // The first regex matches a single backslash and the second a forward slash. For example,
    // "C:\inc\a.h" and "C:/inc/a.h" both become "C:inca.h".
    String _replaceAll = value.replaceAll("\\\\", "");
    String _replaceAll_1 = _replaceAll.replaceAll("\\/", "");
    return _replaceAll_1;
  }
  
  /**
   * IncludePathImport is tested first so that it gets the angle-bracket form. Any other non-null
   * import gets the quoted form, and null throws.
   */
  public CharSequence createImport(final PackageImport include, final String headerFile, final IGenArtifactConfigurations artifactConfigs, final ExecutionFlow flow) {
    if (include instanceof IncludePathImport) {
      return _createImport((IncludePathImport)include, headerFile, artifactConfigs, flow);
    } else if (include != null) {
      return _createImport(include, headerFile, artifactConfigs, flow);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(include, headerFile, artifactConfigs, flow).toString());
    }
  }
}
